// Stand-in for a Google Maps marker kept by its GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String id;
    /**
     * Fixed here; Google Maps also offers setPosition.
     */
    private final LatLng position;
    private BitmapDescriptor icon;

    public Marker(GoogleMap map, String id, LatLng position, BitmapDescriptor icon) {
        this.map = map;
        this.id = id;
        this.position = position;
        this.icon = icon;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor descriptor) { icon = descriptor; }
    public void showInfoWindow() { map.showInfoWindow(this); }
    public void remove() { map.markers.remove(this); }
}
