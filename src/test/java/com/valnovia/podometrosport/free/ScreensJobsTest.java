/*
 * Exercises each screen the main screen opens, always starting from Launch.start so the screens
 * see the running app, its preferences and its saved files. open taps a drawer item, checks that
 * the started intent names the expected activity, and builds that activity from it. Routes and the
 * map are reached through their own intents, so their results can be handed back with
 * receiveResult. Route sizes follow the 111 m per step that saveRoute and walk give: 4 steps read
 * 444 m, 9 read 0.999 km.
 */
package com.valnovia.podometrosport.free;

import static com.valnovia.podometrosport.free.Launch.idle;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.dir;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.drawer;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.saveRoute;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.text;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.walk;
import static com.valnovia.podometrosport.free.RutasTest.item;
import static com.valnovia.podometrosport.free.RutasTest.openRoutes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The jobs of the screens the main screen opens, each reached through the running app. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    /**
     * Set by each test; stopService destroys its service afterwards and skips it if the test
     * failed before starting the app.
     */
    private Launch.App app;

    @After
    public void stopService() {
        if (app != null) {
            app.service.destroy();
        }
    }

    /** Opens a drawer item of the main screen and starts the screen it asked for. */
    private <T extends Activity> T open(int itemId, Class<T> screen) {
        drawer(app.activity.get(), itemId);
        // getNextStartedActivity consumes the intent, so each open reads the one its own drawer
        // tap started.
        Intent intent = shadowOf(app.activity.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void routesListedAndSorted() {
        saveRoute("Short", 2);
        saveRoute("Long", 5);
        app = Launch.start();
        Rutas routes = openRoutes(app).get();
        // Two saved routes give the routeCountFormat text for 2.
        assertEquals(routes.getString(R.string.routeCountFormat, 2), ((TextView) routes.findViewById(R.id.routeCountText)).getText().toString());
        ((Spinner) routes.findViewById(R.id.sortSpinner)).setSelection(8);
        idle(1);
        // Sort position 8 lists bare names with Long first. Position 1 puts the longer route first
        // with its details, 555 m shown as 0.56 km.
        assertEquals("Long", item(routes, 0));
        ((Spinner) routes.findViewById(R.id.sortSpinner)).setSelection(1);
        idle(1);
        assertTrue(item(routes, 0).startsWith("Long\n" + routes.getString(R.string.sortOptionSecond) + "   0.56 km"));
    }

    @Test
    public void loadSavedRoute() {
        saveRoute("Lunch", 4);
        app = Launch.start();
        Rutas routes = openRoutes(app).get();
        routes.findViewById(R.id.selectButton).performClick();
        // Selection hands its result to the main screen, which then shows the route's 444 m.
        shadowOf(app.activity.get()).receiveResult(routes.getIntent(), Activity.RESULT_OK, shadowOf(routes).getResultIntent());
        idle(1);
        assertEquals("444 m", text(app.activity.get(), R.id.distance_text));
        // Loading leaves a plain file named Lunch in the app's directory.
        assertTrue(new File(dir(), "Lunch").exists());
    }

    @Test
    public void goalsReachPreferencesAndService() {
        app = Launch.start();
        Objetivo goal = open(R.id.nav_goal, Objetivo.class);
        ((EditText) goal.findViewById(R.id.distanceInput)).setText("3000");
        ((SwitchCompat) goal.findViewById(R.id.distanceSwitch)).setChecked(true);
        // One click up takes the hours from 00 to 01, stored as Tiempo 3600 seconds.
        goal.findViewById(R.id.hoursUpButton).performClick();
        ((SwitchCompat) goal.findViewById(R.id.timeSwitch)).setChecked(true);
        goal.onBackPressed();
        // With no units preference set, the typed 3000 is saved unchanged as 3000.0 metres.
        assertEquals("3000.0", PreferenceManager.getDefaultSharedPreferences(goal).getString("Distancia", ""));
        assertEquals(3600, PreferenceManager.getDefaultSharedPreferences(goal).getInt("Tiempo", 0));
        assertEquals(3000f, ServicioGPS.distanciaAviso, 0f);
        assertTrue(ServicioGPS.avisoDistancia && ServicioGPS.avisoTiempo);
    }

    @Test
    public void barChartTotals() {
        saveRoute("Today", 9);
        app = Launch.start();
        GraficoBarras chart = open(R.id.nav_bar_chart, GraficoBarras.class);
        // dayTotals and yearTotals hold kilometres, and index 6 is the current day and year: nine
        // steps give 0.999.
        float[] days = ReflectionHelpers.getField(chart, "dayTotals");
        float[] years = ReflectionHelpers.getField(chart, "yearTotals");
        assertEquals(0.999f, days[6], 0.01f);
        assertEquals(0.999f, years[6], 0.01f);
    }

    @Test
    public void trackChartsZoomOnSwipe() {
        app = Launch.start();
        walk(app, 20);
        drawer(app.activity.get(), R.id.nav_charts);
        Intent intent = shadowOf(app.activity.get()).getNextStartedActivity();
        Graficas charts = Robolectric.buildActivity(Graficas.class, intent).setup().get();
        RouteChartView view = charts.findViewById(R.id.chart_view);
        // Twenty walked fixes give twenty speed entries.
        assertEquals(20, ((java.util.List<?>) ReflectionHelpers.getField(view, "mSpeedList")).size());
        long now = SystemClock.uptimeMillis();
        // Down at (100, 400), then 50 px left, then 100 px up before lifting.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // A diagonal swipe, left then up, zooms in; the tap after it leaves the window alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_MOVE, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 300, 0));
        // The swipe sets the zoom to 2. The tap that follows at the same point must leave
        // windowIndex at 0.
        assertEquals(2, (int) ReflectionHelpers.getField(view, "zoom"));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_DOWN, 50, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, 300, 0));
        assertEquals(0, (int) ReflectionHelpers.getField(view, "windowIndex"));
    }

    @Test
    public void mapDrawsRouteAndExportsGpx() throws Exception {
        saveRoute("Short", 4);
        app = Launch.start();
        walk(app, 14);
        // The map button opens Mapa on the route being walked, not on the saved Short.
        app.activity.get().findViewById(R.id.map_button).performClick();
        idle(1);
        Intent intent = shadowOf(app.activity.get()).getNextStartedActivity();
        Mapa map = Robolectric.buildActivity(Mapa.class, intent).setup().get();
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        idle(1);
        assertEquals(1, googleMap[0].getPolylines().size());
        // Fourteen walked fixes draw thirteen points.
        assertEquals(13, googleMap[0].getPolylines().get(0).getPoints().size());
        // Marker 0 is the first segment's start; the marker at index 2 carries the km1 icon.
        MarkerOptions start = googleMap[0].getMarkers().get(0);
        assertEquals(map.getString(R.string.segment_start) + " 1", start.getTitle());
        assertEquals(R.drawable.km1, googleMap[0].getMarkers().get(2).getIcon().getResourceId());
        ((NavigationView) map.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_map_satellite, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap[0].getMapType());
        // Another saved route picked from the map's Routes replaces the one shown.
        ((NavigationView) map.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_routes, 0);
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        Rutas routes = Robolectric.buildActivity(Rutas.class, pick).setup().get();
        routes.findViewById(R.id.selectButton).performClick();
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK, shadowOf(routes).getResultIntent());
        idle(1);
        assertEquals(1, googleMap[0].getPolylines().size());
        // Short, saved with four steps, replaces the walked route: four points, two markers and a
        // toast of 0.44 km.
        assertEquals(4, googleMap[0].getPolylines().get(0).getPoints().size());
        assertEquals(2, googleMap[0].getMarkers().size());
        assertEquals(map.getString(R.string.distance_travelled) + " 0.44 km", ShadowToast.getTextOfLatestToast());
        // The GPX goes to the public Downloads directory, which must exist first.
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        ((NavigationView) map.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_export_gpx, 0);
        File gpx = new File(downloads, "Short.gpx");
        // The file appears only after the export runs, so this waits up to five seconds for it and
        // then 200 ms more before reading.
        for (int i = 0; i < 50 && !gpx.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        String track = new String(Files.readAllBytes(gpx.toPath()));
        // Each track point carries latitude, longitude and altitude 650 as ele, and there is one
        // trkpt per route point.
        assertTrue(track.contains("<trkpt lat=\"40.0\" lon=\"-3.7\">\n\t<ele>650</ele>"));
        assertEquals(4, track.split("<trkpt").length - 1);
    }

    @Test
    public void bmiCalculator() {
        app = Launch.start();
        CalculadoraIMC bmi = open(R.id.nav_bmi_calculator, CalculadoraIMC.class);
        ((EditText) bmi.findViewById(R.id.bmi_weight_input)).setText("70");
        ((EditText) bmi.findViewById(R.id.bmi_height_input)).setText("175");
        bmi.findViewById(R.id.bmi_calculate_button).performClick();
        // 70 kg at 175 cm: 70 / 1.75² = 22.86, shown as 22.9.
        assertEquals(bmi.getString(R.string.bmi_result_label) + " 22.9", ((TextView) bmi.findViewById(R.id.bmi_result_text)).getText().toString());
        // The inputs are kept in datosUsuarioIMC as weight,height.
        assertEquals("70.0,175.0", FileUtils.readFirstLine(dir(), "datosUsuarioIMC"));
    }

    @Test
    public void paceCalculatorInMiles() {
        // keyUnidades 3 puts the calculator in miles.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("keyUnidades", "3").commit();
        app = Launch.start();
        CalculadoraRitmo pace = open(R.id.nav_pace_calculator, CalculadoraRitmo.class);
        ((EditText) pace.findViewById(R.id.pace_distance_input)).setText("2");
        ((EditText) pace.findViewById(R.id.pace_minutes_input)).setText("17");
        pace.findViewById(R.id.pace_calculate_button).performClick();
        // Two miles in 17 minutes is 8.5 minutes a mile, shown as 00:08:30 /mi.
        assertEquals("00:08:30 /mi", ((TextView) pace.findViewById(R.id.pace_result_text)).getText().toString());
    }

    @Test
    public void preferencesChangeTheMainScreen() {
        app = Launch.start();
        AppCompatActivity preferences = open(R.id.nav_preferences, ActivityPreferencias.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) preferences.getSupportFragmentManager().getFragments().get(0);
        ((ListPreference) fragment.findPreference("keyUnidades")).setValue("3");
        // The main screen reads the new units on resume, so it is paused and resumed before
        // checking.
        app.activity.pause().resume();
        idle(1);
        assertEquals(app.activity.get().getString(R.string.unit_label_imperial), text(app.activity.get(), R.id.unit_label_text));
        assertEquals("0 mph", text(app.activity.get(), R.id.speed_text));
    }

    @Test
    public void help() {
        app = Launch.start();
        Ayuda help = open(R.id.nav_help, Ayuda.class);
        assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
    }

    @Test
    public void rateOpensStorePage() {
        app = Launch.start();
        drawer(app.activity.get(), R.id.nav_rate);
        Intent intent = shadowOf(app.activity.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link ends with the app's own package id.
        assertTrue(intent.getDataString().endsWith("details?id=com.valnovia.podometrosport.free"));
    }
}
