// Stand-in for the Google Maps SDK model (the map is drawn by the Play services app, which is not here): says what a marker icon is, a hue or a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final Float hue;
    private final int resourceId;

    BitmapDescriptor(Float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /** The default marker's hue, or null if this is a resource. */
    public Float getHue() {
        return hue;
    }

    /** The drawable resource id, or 0 if this is a hue. */
    public int getResourceId() {
        return resourceId;
    }
}
