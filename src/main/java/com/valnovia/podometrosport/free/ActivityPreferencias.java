package com.valnovia.podometrosport.free;

import android.os.Bundle;
import android.text.InputType;

import androidx.preference.EditTextPreference;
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

            // The readers parse these values as numbers, so only digits can be typed.
            setInputType("peso", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            setInputType("TiempoArranque", InputType.TYPE_CLASS_NUMBER);
            setInputType("TiempoParar", InputType.TYPE_CLASS_NUMBER);
        }

        private void setInputType(String key, int inputType) {
            EditTextPreference preference = findPreference(key);
            if (preference != null) {
                preference.setOnBindEditTextListener(editText -> editText.setInputType(inputType));
            }
        }
    }
}
