/*
 * Shows the static help layout; the activity holds no state and reads no extras, files or
 * preferences.
 */
package com.valnovia.podometrosport.free;

import android.os.Bundle;

/**
 * Help screen: a short text on what the app does and how to use its screens.
 */
public class Ayuda
        extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
    }
}
