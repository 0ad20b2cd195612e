/*
 * Shows the app's settings screen by placing a preference fragment, built from the preferencias
 * XML resource, over the whole activity content area.
 */
package com.valnovia.podometrosport.free;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Preferences screen. Values go to the default shared preferences, where the other screens and
 * ServicioGPS read them.
 */
public class ActivityPreferencias
        extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, because after a configuration change the
        // fragment manager restores the existing one, and replacing again would put a fresh
        // fragment over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }

    /**
     * Loads res/xml/preferencias.xml.
     */
    public static class PreferencesFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferencias, rootKey);
        }
    }
}
