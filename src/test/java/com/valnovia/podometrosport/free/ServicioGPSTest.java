/*
 * Feeds GPS fixes into the running service with Launch.fix and reads the results off the main
 * screen. walk moves the app along in 111 m steps, and start_button toggles recording. Each test
 * then checks distance, pause time, speed, calories, lap time or the spoken auto-pause messages. A
 * summary file in an older layout is expected to be thrown away when loaded.
 */
package com.valnovia.podometrosport.free;

import static com.valnovia.podometrosport.free.Launch.fix;
import static com.valnovia.podometrosport.free.Launch.idle;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.dir;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.drawer;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.pref;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.text;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

/** ServicioGPS's rules for GPS fixes and saved summaries, seen on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicioGPSTest {

    /**
     * Every test starts the app, so stopService always has a service to destroy.
     */
    private Launch.App app;

    @After
    public void stopService() {
        app.service.destroy();
    }

    /**
     * The same button starts and stops recording; idle(1) lets the change settle before the next
     * fix.
     */
    private void startStop() {
        app.activity.get().findViewById(R.id.start_button).performClick();
        idle(1);
    }

    @Test
    public void firstFixAfterStopIsOnlyAReference() {
        app = Launch.start();
        walk(app, 2);
        startStop();
        // The jump to 40.5 while stopped adds nothing. After restarting, 40.5 to 40.501 adds 111 m
        // to the 222 walked.
        fix(40.5, -3.7, 0);
        startStop();
        fix(40.501, -3.7, 3);
        assertEquals("333 m", text(app.activity.get(), R.id.distance_text));
    }

    @Test
    public void slowFixesCountAsStopped() {
        app = Launch.start();
        walk(app, 0);
        // Speed 0.2 counts as stopped: no distance, a second of pause per fix, and speed shown as
        // 0.0.
        fix(40.0001, -3.7, 0.2f);
        fix(40.0002, -3.7, 0.2f);
        assertEquals("0 m", text(app.activity.get(), R.id.distance_text));
        assertEquals("00:00:02", text(app.activity.get(), R.id.pause_time_text));
        assertEquals("0.0 km/h", text(app.activity.get(), R.id.speed_text));
    }

    @Test
    public void caloriesFollowTheFastestSpeedBand() {
        pref("peso", "150");
        app = Launch.start();
        // This fix, before recording starts, is only the reference point.
        fix(40.0, -3.7, 0);
        startStop();
        // Two fast fixes at 0.39 each give 0.78, shown as 0.8.
        fix(40.001, -3.7, 9);
        fix(40.002, -3.7, 9);
        // 150 kg at over 8.33 m/s burns 150 * 0.0026 a fix.
        assertEquals("0.8", text(app.activity.get(), R.id.calories_text));
    }

    @Test
    public void lapIsAMileInImperialUnits() {
        pref("keyUnidades", "3");
        app = Launch.start();
        // Fifteen 111 m steps (1665 m) pass a mile of 1609 m only on the last step, so the lap
        // time shown is 00:00:15.
        walk(app, 15);
        assertTrue(text(app.activity.get(), R.id.pace_text).endsWith(app.activity.get().getString(R.string.time_goal_prefix) + "00:00:15"));
    }

    @Test
    public void autoPausePausesAfterSlowFixesAndResumes() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("AutoPausa", true).putString("TiempoParar", "3").putString("TiempoArranque", "2").commit();
        app = Launch.start();
        walk(app, 1);
        for (int i = 0; i < 4; i++) {
            // With TiempoParar at 3 these four slow fixes pause the run and speak parao; with
            // TiempoArranque at 2 the moving fixes resume it and speak camenando.
            fix(40.001, -3.7, 0.1f);
        }
        fix(40.002, -3.7, 3);
        fix(40.003, -3.7, 3);
        fix(40.004, -3.7, 3);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Arrays.asList(app.activity.get().getString(R.string.parao), app.activity.get().getString(R.string.camenando)),
                shadowOf(tts).getSpokenTextList());
        // The step walked while paused (40.001 to 40.002) is not counted.
        assertEquals("333 m", text(app.activity.get(), R.id.distance_text));
    }

    @Test
    public void oldFormatSummaryIsDiscarded() {
        app = Launch.start();
        // A summary in an older seven-field layout, written after the app has started.
        FileUtils.writeFile(dir(), "Old.2", "4,5000,10,100,20,Mon Jan 05 10:00:00 GMT 2015,50", false);
        walk(app, 2);
        drawer(app.activity.get(), R.id.nav_routes);
        Intent routes = shadowOf(app.activity.get()).getNextStartedActivityForResult().intent;
        // Picking Old is handed back as a Rutas result. The summary is dropped and the main screen
        // shows 0 m, neither the 222 m walked nor the file's values.
        shadowOf(app.activity.get()).receiveResult(routes, Activity.RESULT_OK, new Intent().putExtra("RESULTADO", "Old"));
        idle(1);
        assertEquals("0 m", text(app.activity.get(), R.id.distance_text));
    }
}
