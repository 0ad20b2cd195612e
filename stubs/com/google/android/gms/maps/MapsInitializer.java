// Stand-in for the Google Maps SDK (the map is drawn by the Play services app, which is not here): the stand-in has one renderer, the one asked for.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    /** Calls back with the preferred renderer (LATEST if none) and returns 0 (ConnectionResult.SUCCESS). */
    public static int initialize(Context context, Renderer preferredRenderer,
            OnMapsSdkInitializedCallback callback) {
        Renderer renderer = preferredRenderer != null ? preferredRenderer : Renderer.LATEST;
        if (callback != null) {
            callback.onMapsSdkInitialized(renderer);
        }
        return 0;
    }
}
