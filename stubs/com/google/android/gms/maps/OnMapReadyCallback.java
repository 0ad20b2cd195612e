// Stand-in for the Google Maps SDK (the map is drawn by the Play services app, which is not here): told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
