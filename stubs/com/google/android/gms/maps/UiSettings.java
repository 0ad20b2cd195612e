// Stand-in for the Google Maps SDK (the map is drawn by the Play services app, which is not here): keeps the map control settings.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;
    /**
     * Starts false here, while the real compass setting defaults to enabled.
     */
    private boolean compassEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
