// Stand-in for the Google Maps SDK (the map is drawn by the Play services app, which is not here): builds camera updates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    /** Sets target and zoom, keeps the current tilt and bearing. */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(current ->
                new CameraPosition(target, zoom, current.tilt, current.bearing));
    }
}
