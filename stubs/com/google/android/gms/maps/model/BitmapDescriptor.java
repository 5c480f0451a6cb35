// Stand-in for a Google Maps marker icon: a drawable resource or a default marker hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId && ((BitmapDescriptor) o).hue == hue;
    }

    @Override
    public int hashCode() {
        return resourceId * 31 + Float.floatToIntBits(hue);
    }
}
