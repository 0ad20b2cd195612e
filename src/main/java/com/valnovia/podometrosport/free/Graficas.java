/*
 * Reads a route's file name, total time, total distance and unit code from the launching intent
 * and hands them, together with the app's external files directory, to the chart view's loadTrack,
 * which does the reading and drawing. A missing int or float extra arrives as zero, and a missing
 * file name arrives as null.
 */
package com.valnovia.podometrosport.free;

import android.os.Bundle;

/**
 * Charts screen: shows the altitude and speed series of one route file in a RouteChartView.
 * Opened by PodometroActivity with the route file name, total time, total distance and unit
 * system as extras.
 */
public class Graficas
        extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graficas);

        // Route data passed by the main screen
        String fileName = getIntent().getStringExtra("nombreArchivo"); // route file name
        int totalTime = getIntent().getIntExtra("tiempoTotal", 0); // total time in seconds
        float totalDistance = getIntent().getFloatExtra("distanciaTotal", 0f); // total distance in metres
        int units = getIntent().getIntExtra("unidades", 0); // below 2 metric, otherwise imperial

        RouteChartView chartView = findViewById(R.id.chart_view);
        chartView.loadTrack(getExternalFilesDir(null), fileName, units, totalTime, totalDistance);
    }
}
