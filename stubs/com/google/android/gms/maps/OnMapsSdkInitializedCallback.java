// Stand-in for the Google Maps SDK (the map is drawn by the Play services app, which is not here): told which renderer is used.
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
