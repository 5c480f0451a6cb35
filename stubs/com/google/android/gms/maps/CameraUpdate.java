// Stand-in for a Google Maps camera move: the target (bounds or point with zoom) and padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final LatLngBounds bounds;
    public final LatLng target;
    public final float zoom;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, LatLng target, float zoom, int padding) {
        this.bounds = bounds;
        this.target = target != null ? target : bounds.getCenter();
        this.zoom = zoom;
        this.padding = padding;
    }
}
