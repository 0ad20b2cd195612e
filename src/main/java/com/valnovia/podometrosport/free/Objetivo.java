/*
 * Lets the user set up to three alerts (a distance, a calorie count and a duration), each with an
 * on/off switch, and keeps them in the default shared preferences. onCreate fills the fields and
 * switches from those preferences. The arrow buttons change the hour and minute counters in
 * memory. saveSettings turns off any alert whose value is empty or not positive, copies the result
 * into static fields of ServicioGPS and writes the same keys back. Saving happens only when
 * leaving with back: directly when a switch is on, or after the user confirms leaving with none
 * on.
 */
package com.valnovia.podometrosport.free;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import java.util.Locale;
import java.util.Objects;

import com.google.android.gms.ads.AdRequest;

public class Objetivo
        extends androidx.appcompat.app.AppCompatActivity {
    //PRIVATE
    private EditText distanceInput;
    private EditText caloriesInput;
    private TextView hoursText;
    private TextView minutesText;
    private SwitchCompat distanceSwitch;
    private SwitchCompat caloriesSwitch;
    private SwitchCompat timeSwitch;
    /**
     * Switch states as loaded from preferences; saveSettings overwrites them from the switches
     * before validating.
     */
    private boolean distanceEnabled;
    private boolean caloriesEnabled;
    private boolean timeEnabled;
    /**
     * Parsed from preference keyUnidades: below 2 the distance field shows the stored value, 2 and
     * above it shows the stored value divided by 1609.344.
     */
    private int units;
    /**
     * Hour counter, cycled through 0 to 9 by the buttons; minutes cycle through 0 to 59. Both feed
     * the saved total seconds.
     */
    private int hours;
    private int minutes;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityGoal);

        // Initialize views
        hoursText = findViewById(R.id.hoursText);
        minutesText = findViewById(R.id.minutesText);
        distanceInput = findViewById(R.id.distanceInput);
        caloriesInput = findViewById(R.id.caloriesInput);
        // Distance accepts a decimal and calories only whole digits, matching the Float and
        // Integer parsing in saveSettings.
        distanceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        caloriesInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        distanceSwitch = findViewById(R.id.distanceSwitch);
        caloriesSwitch = findViewById(R.id.caloriesSwitch);
        timeSwitch = findViewById(R.id.timeSwitch);

        Button hoursUpButton = findViewById(R.id.hoursUpButton);
        Button hoursDownButton = findViewById(R.id.hoursDownButton);
        Button minutesUpButton = findViewById(R.id.minutesUpButton);
        Button minutesDownButton = findViewById(R.id.minutesDownButton);

        // Initialize and load ad view
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Set up listeners
        hoursUpButton.setOnClickListener(this::incrementHours);
        hoursDownButton.setOnClickListener(this::decrementHours);
        minutesUpButton.setOnClickListener(this::incrementMinutes);
        minutesDownButton.setOnClickListener(this::decrementMinutes);

        // Load preferences
        final SharedPreferences statsPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String unitPref = statsPreferences.getString("keyUnidades", "0");
        // The unit setting is stored as a string, so it is parsed here; a non-numeric value throws
        // NumberFormatException.
        units = Integer.parseInt(Objects.requireNonNull(unitPref));
        distanceEnabled = statsPreferences.getBoolean("EstadoBotonDistancia", false);
        caloriesEnabled = statsPreferences.getBoolean("EstadoBotonCalorias", false);
        timeEnabled = statsPreferences.getBoolean("EstadoBotonTiempo", false);
        // Distance is stored as a string in the unit used for units 0 and 1; 4000 is used when
        // nothing was saved yet.
        String distPref = statsPreferences.getString("Distancia", "4000");
        float distance = Float.parseFloat(Objects.requireNonNull(distPref));

        // Adjust display based on units
        if (units < 2) {
            distanceInput.setHint(R.string.distanceHintMetric);
        } else {
            distanceInput.setHint(R.string.distanceHintImperial);
            if (distance > 0) {
                distance = distance / 1609.344f;
            }
        }
        distanceInput.setText(String.valueOf(distance));

        // Load calories preference
        String caloriesPref = statsPreferences.getString("Calorias", "300");
        caloriesInput.setText(caloriesPref);

        // Load time preference
        int totalSeconds = statsPreferences.getInt("Tiempo", 0);
        hours = totalSeconds / 3600;
        minutes = totalSeconds / 60 % 60;

        hoursText.setText(String.format(Locale.getDefault(), "%02d:", hours));
        minutesText.setText(String.format(Locale.getDefault(), "%02d", minutes));

        // Set switch states
        if (distanceSwitch != null) {
            distanceSwitch.setChecked(distanceEnabled);
        }
        if (caloriesSwitch != null) {
            caloriesSwitch.setChecked(caloriesEnabled);
        }
        if (timeSwitch != null) {
            timeSwitch.setChecked(timeEnabled);
        }
    }

    ///////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Only the switch positions are checked here; saveSettings may still turn an alert off
        // when its value is not usable.
        boolean anySwitchChecked = distanceSwitch.isChecked() ||
                caloriesSwitch.isChecked() ||
                timeSwitch.isChecked();

        if (anySwitchChecked) {
            saveSettings();
            super.onBackPressed();
        } else {
            // With every switch off, leaving needs confirmation and nothing is saved until then.
            showExitDialog();
        }
    }

    ///////////////////////////////////////////
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.noGoalTitle));
        builder.setMessage(getString(R.string.noGoalMessage));
        // Not cancelable: the dialog closes only through OK, which saves the all-off state and
        // finishes, or Cancel, which stays on this screen.
        builder.setCancelable(false);

        builder.setPositiveButton(
                getResources().getString(android.R.string.ok),
                (dialog, which) -> {
                    saveSettings();
                    finish();
                });
        builder.setNegativeButton(
                android.R.string.cancel,
                (dialog, which) -> {
                    dialog.cancel();
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    ///////////////////////////////////////////
    private void incrementHours(View v) {
        // Wraps past 9 back to 0; decrementHours wraps from 0 to 9, so hours cycle through 0 to 9
        // in both directions.
        hours++;
        if (hours > 9) {
            hours = 0;
        }
        hoursText.setText(String.format(Locale.getDefault(), "%02d:", hours));
    }

    ///////////////////////////////////////////
    private void decrementHours(View v) {
        hours--;
        if (hours < 0) {
            hours = 9;
        }
        hoursText.setText(String.format(Locale.getDefault(), "%02d:", hours));
    }

    ///////////////////////////////////////////
    private void incrementMinutes(View v) {
        // Minutes wrap the same way between 59 and 0 in both directions.
        minutes++;
        if (minutes > 59) {
            minutes = 0;
        }
        minutesText.setText(String.format(Locale.getDefault(), "%02d", minutes));
    }

    ///////////////////////////////////////////
    private void decrementMinutes(View v) {
        minutes--;
        if (minutes < 0) {
            minutes = 59;
        }
        minutesText.setText(String.format(Locale.getDefault(), "%02d", minutes));
    }

    ///////////////////////////////////////////
    private void saveSettings() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        float distance;
        int calories;

        // The switch positions are the starting point; each block below can only turn an alert
        // off, never on.
        distanceEnabled = distanceSwitch.isChecked();
        caloriesEnabled = caloriesSwitch.isChecked();
        timeEnabled = timeSwitch.isChecked();

        String distanceText = distanceInput.getText().toString().trim();
        String caloriesText = caloriesInput.getText().toString().trim();
        // Example: 1 hour 30 minutes gives 5400, the same seconds format onCreate splits back.
        int totalSeconds = hours * 3600 + minutes * 60;

        // Parse and validate distance
        if (distanceText.isEmpty()) {
            distanceEnabled = false;
            distance = 0;
        } else {
            // A lone decimal point, which the decimal input type allows, would throw in
            // Float.parseFloat, so it counts as 0 and disables the alert.
            if (distanceText.equals(".")) {
                distanceText = "0";
            }
            distance = Float.parseFloat(distanceText);
            if (distance > 0) {
                // Converts back to the stored unit: 2.5 with units 2 becomes 4023.36. ServicioGPS
                // only receives a positive distance, and the preference gets the converted value.
                if (units > 1) {
                    distance = distance * 1609.344f;
                }
                ServicioGPS.distanciaAviso = distance;
            } else {
                distanceEnabled = false;
            }
        }

        // Parse and validate calories
        if (caloriesText.isEmpty() || (calories = Integer.parseInt(caloriesText)) <= 0) {
            caloriesEnabled = false;
        } else {
            ServicioGPS.caloriasAviso = calories;
        }

        // Validate time
        if (totalSeconds == 0) {
            timeEnabled = false;
        } else {
            ServicioGPS.segundosAviso = totalSeconds;
        }

        // Save to static variables
        ServicioGPS.avisoDistancia = distanceEnabled;
        ServicioGPS.avisoCalorias = caloriesEnabled;
        ServicioGPS.avisoTiempo = timeEnabled;

        // Save to preferences
        editor.putString("Distancia", String.valueOf(distance));
        editor.putString("Calorias", caloriesText);
        editor.putInt("Tiempo", totalSeconds);
        editor.putBoolean("EstadoBotonDistancia", distanceEnabled);
        editor.putBoolean("EstadoBotonCalorias", caloriesEnabled);
        editor.putBoolean("EstadoBotonTiempo", timeEnabled);
        // apply writes asynchronously; onCreate reads these same keys on the next visit.
        editor.apply();
    }

    /////////////////////////////////////////////
    @Override
    protected void onPause() {
        super.onPause();
        // The ad view is paused and resumed with the activity.
        adView.pause();
    }

    /////////////////////////////////////////////
    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }
}
