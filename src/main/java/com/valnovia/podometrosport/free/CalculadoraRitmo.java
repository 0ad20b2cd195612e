/*
 * Turns a distance and a time split into hours, minutes and seconds into a pace, written as
 * hh:mm:ss per kilometre or per mile. onCreate reads the unit preference once, keeps it in units
 * and sets the distance hint from it, and calculate later uses that same value to choose the unit
 * suffix. Blank time fields count as zero through parseField, while a distance or time field that
 * does not parse, or totals that are not positive, only produce a toast.
 */
package com.valnovia.podometrosport.free;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.Locale;
import java.util.Objects;

/**
 * Pace calculator: time per kilometre, or per mile when the unit preference is yards or miles.
 */
public class CalculadoraRitmo
        extends androidx.appcompat.app.AppCompatActivity {
    //PRIVATE
    private EditText distanceInput; // distance in km or miles
    private EditText hoursInput;
    private EditText minutesInput;
    private EditText secondsInput;
    private TextView resultText; // pace result
    private int units; // below 2 metric, otherwise imperial

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculadora_ritmo);

        distanceInput = findViewById(R.id.pace_distance_input);
        hoursInput = findViewById(R.id.pace_hours_input);
        minutesInput = findViewById(R.id.pace_minutes_input);
        secondsInput = findViewById(R.id.pace_seconds_input);
        resultText = findViewById(R.id.pace_result_text);
        Button calculateButton = findViewById(R.id.pace_calculate_button);
        calculateButton.setOnClickListener(this::calculate);

        // Same unit preference as the main screen; a non-numeric value throws.
        String unitPref = PreferenceManager.getDefaultSharedPreferences(this).getString("keyUnidades", "0");
        // The stored value is the same string code the main screen uses, e.g. "1" parses to 1 and
        // still counts as metric.
        units = Integer.parseInt(Objects.requireNonNull(unitPref));

        if (units < 2) {
            distanceInput.setHint(R.string.pace_distance_hint_km);
        } else {
            distanceInput.setHint(R.string.pace_distance_hint_mi);
        }
    }

    ///////////////////////////////////////////
    private void calculate(View v) {
        float distance;
        int totalSeconds;
        try {
            distance = Float.parseFloat(distanceInput.getText().toString().trim());
            // An empty time field counts as zero.
            totalSeconds = parseField(hoursInput) * 3600 + parseField(minutesInput) * 60 + parseField(secondsInput);
        } catch (NumberFormatException ex) {
            Toast.makeText(this, getString(R.string.pace_invalid_input), Toast.LENGTH_LONG).show();
            return;
        }
        // With all three time fields blank, totalSeconds is 0 and the toast is shown rather than a
        // division producing infinity.
        if (distance <= 0 || totalSeconds <= 0) {
            Toast.makeText(this, getString(R.string.pace_invalid_input), Toast.LENGTH_LONG).show();
            return;
        }

        // Seconds per km (or mile), e.g. 10 km in 00:50:00 gives 00:05:00.
        int s = Math.round(totalSeconds / distance);
        // Minutes and seconds wrap at 60, but hours do not, so a pace of 100 hours or more prints
        // with more than two hour digits.
        String pace = String.format(Locale.getDefault(), "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        resultText.setText(pace + (units < 2 ? " /km" : " /mi"));
    }

    ///////////////////////////////////////////
    private static int parseField(EditText field) {
        String text = field.getText().toString().trim();
        // Text such as "1.5" makes parseInt throw NumberFormatException, and calculate catches it
        // as invalid input.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
