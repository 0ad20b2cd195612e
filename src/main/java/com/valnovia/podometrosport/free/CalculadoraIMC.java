/*
 * Computes body mass index from a weight in kilograms and a height in centimetres typed by the
 * user. onCreate binds the views, wires the button to calculate and then calls loadData, which
 * refills both fields from the first line of a file in the app's external files directory. Each
 * accepted calculation shows the result to one decimal and overwrites that file, so the next visit
 * starts from the last valid input.
 */
package com.valnovia.podometrosport.free;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * BMI calculator: BMI = weight (kg) / height (m)^2. The last figures used are kept in the file
 * "datosUsuarioIMC" as one line "weight,height" and filled back in when the screen opens.
 */
public class CalculadoraIMC
        extends androidx.appcompat.app.AppCompatActivity {
    //PRIVATE
    private static final String DATA_FILE = "datosUsuarioIMC";
    private EditText weightInput; // weight in kg
    private EditText heightInput; // height in cm
    private TextView resultText; // BMI result

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculadora_imc);

        weightInput = findViewById(R.id.bmi_weight_input);
        heightInput = findViewById(R.id.bmi_height_input);
        resultText = findViewById(R.id.bmi_result_text);
        Button calculateButton = findViewById(R.id.bmi_calculate_button);
        calculateButton.setOnClickListener(this::calculate);

        loadData();
    }

    ///////////////////////////////////////////
    private void loadData() {
        // A missing or malformed file leaves the fields empty.
        String line = FileUtils.readFirstLine(getExternalFilesDir(null), DATA_FILE);
        // An empty line, as for a missing file, splits into a single empty part, so the length
        // check rejects it.
        String[] parts = line.split(",");
        if (parts.length != 2) {
            return;
        }
        try {
            // These parses only validate the text; the trimmed strings themselves are shown, not
            // the parsed numbers.
            Float.parseFloat(parts[0].trim());
            Float.parseFloat(parts[1].trim());
        } catch (NumberFormatException ex) {
            return;
        }
        weightInput.setText(parts[0].trim());
        heightInput.setText(parts[1].trim());
    }

    ///////////////////////////////////////////
    private void calculate(View v) {
        float weight;
        float height;
        try {
            weight = Float.parseFloat(weightInput.getText().toString().trim());
            height = Float.parseFloat(heightInput.getText().toString().trim());
        } catch (NumberFormatException ex) {
            Toast.makeText(this, getString(R.string.bmi_invalid_input), Toast.LENGTH_LONG).show();
            return;
        }
        // Zero or negative values are refused before the division, so a height of 0 never reaches
        // it.
        if (weight <= 0 || height <= 0) {
            Toast.makeText(this, getString(R.string.bmi_invalid_input), Toast.LENGTH_LONG).show();
            return;
        }

        // Height is typed in centimetres, e.g. 70 kg and 175 cm give 22.9.
        float heightMetres = height / 100f;
        float bmi = weight / (heightMetres * heightMetres);
        resultText.setText(String.format(Locale.getDefault(), "%s %.1f", getString(R.string.bmi_result_label), bmi));

        // Replace the stored figures with the ones just used.
        FileUtils.writeFile(getExternalFilesDir(null), DATA_FILE, weight + "," + height, false);
    }
}
