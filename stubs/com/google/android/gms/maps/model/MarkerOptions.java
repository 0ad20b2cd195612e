// Stand-in for the Google Maps SDK model (the map is drawn by the Play services app, which is not here): keeps a marker's title, icon and position.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private String title;
    private BitmapDescriptor icon;
    private LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
