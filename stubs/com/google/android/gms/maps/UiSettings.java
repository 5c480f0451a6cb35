// Stand-in for the Google Maps UI settings: keeps the flags the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean mapToolbar = true, myLocationButton, zoomControls, compass, scrollGestures = true;

    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    /**
     * Only scrolling changes here, while Google Maps also switches zoom, tilt and rotate gestures.
     */
    public void setAllGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
}
