/*
 * Exercises each job of the main screen through the running app built by Launch. The static
 * helpers, which MainScreenBranchesTest also uses, read view text, write preferences, record a
 * walk north from a reference fix, open drawer items and save a named route the way a user exits.
 * Tests that keep an app in the app field have its service destroyed afterwards by stopService,
 * while saveRoute starts and destroys its own app. Distances follow from each fix being 0.001
 * degrees of latitude, about 111 m, one second apart.
 */
package com.valnovia.podometrosport.free;

import static com.valnovia.podometrosport.free.Launch.fix;
import static com.valnovia.podometrosport.free.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** The main screen's jobs, each through the running app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private Launch.App app;

    /**
     * Without this, a started service from one test could keep running into the next.
     */
    @After
    public void stopService() {
        if (app != null) {
            app.service.destroy();
        }
    }

    static String text(PodometroActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void pref(String key, String value) {
        // commit writes synchronously, so the value is in place before the app reads it at launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** A reference fix, Start, then one moving fix every 0.001 degrees north (about 111 m). */
    static void walk(Launch.App app, int fixes) {
        fix(40.0, -3.7, 0);
        app.activity.get().findViewById(R.id.start_button).performClick();
        idle(1);
        for (int i = 1; i <= fixes; i++) {
            fix(40.0 + i * 0.001, -3.7, 3);
        }
    }

    /**
     * The drawer item is triggered straight through the menu, without opening the drawer, and one
     * second of app time follows.
     */
    static void drawer(PodometroActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(1);
    }

    static File dir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /** Records a route of the given fixes and saves it under a name, the way the user exits. */
    static void saveRoute(String name, int fixes) {
        Launch.App app = Launch.start();
        walk(app, fixes);
        drawer(app.activity.get(), R.id.nav_exit);
        // The exit dialog is a framework AlertDialog, so the shadow can return it and its
        // route-name field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.route_name_edit)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        app.service.destroy();
    }

    @Test
    public void openMainScreen() {
        app = Launch.start();
        PodometroActivity activity = app.activity.get();
        assertEquals("0 km/h", text(activity, R.id.speed_text));
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals(activity.getString(R.string.welcome_version, "1.0"),
                ((TextView) welcome.findViewById(R.id.version_text)).getText().toString());
        // After the first launch the first-run flag file holds "false".
        assertEquals("false", FileUtils.readFirstLine(dir(), "PrimerArranque"));
        assertNotNull(((AdView) activity.findViewById(R.id.ad_view)).getLastRequest());
        // Robolectric reports that no consent is required, so the ad request goes ahead.
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED,
                UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
    }

    @Test
    public void recordWorkout() {
        // Unit code "1" is below 2, so the screen stays metric.
        pref("keyUnidades", "1");
        app = Launch.start();
        PodometroActivity activity = app.activity.get();
        walk(app, 3);
        // Three moving fixes of about 111 m each give 333 m, shown as 0.33 km.
        assertEquals("0.33 km", text(activity, R.id.distance_text));
        // 3 m/s × 3.6 = 10.8 km/h.
        assertEquals("10.8 km/h", text(activity, R.id.speed_text));
        assertEquals("00:00:03", text(activity, R.id.moving_time_text));
        assertEquals("0.5", text(activity, R.id.calories_text));
        assertEquals("11", text(activity, R.id.level_text));
        // A second click on the same button stops the recording and restores the Start label.
        activity.findViewById(R.id.start_button).performClick();
        idle(1);
        assertEquals(activity.getString(R.string.start_button), text(activity, R.id.start_button));
        // The track file lists three points, the first at the reference 40.0 and the last at
        // 40.002, each with altitude 650 and speed 3.0, and ends with four -1 values.
        assertEquals(",40.0,-3.7,650,3.0,40.001,-3.7,650,3.0,40.002,-3.7,650,3.0,-1,-1,-1,-1",
                FileUtils.readFirstLine(dir(), "temporal"));
        // The summary file's second field is the distance in metres, here about 333.
        assertTrue(FileUtils.readFirstLine(dir(), "temporal.2").startsWith("6,333."));
    }

    @Test
    public void gpsStateLoadingDialogUntilValidFix() throws InterruptedException {
        app = Launch.start();
        // Start before any fix brings up the loading dialog.
        app.activity.get().findViewById(R.id.start_button).performClick();
        idle(1);
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        fix(40.0, -3.7, 0);
        // The poll gives the dialog up to three seconds of real time to close once a valid fix has
        // arrived.
        for (int i = 0; i < 30 && loading.isShowing(); i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertFalse(loading.isShowing());
    }

    @Test
    public void voiceAnnouncesLapAndDistanceGoal() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("EstadoBotonDistancia", true).putString("Distancia", "500").commit();
        app = Launch.start();
        // The test completes the speech engine's initialisation by hand, with US English
        // available, so that speech is allowed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());
        // Ten fixes cover about 1110 m, passing the 500 m goal and then the first kilometre.
        walk(app, 10);
        assertTrue(shadowOf(tts).getSpokenTextList().contains(app.activity.get().getString(R.string.vozaviodistanciammhkm, 500)));
        // Distance passes 1000 m only with the tenth fix, since nine steps give about 999 m, which
        // matches the 10 among the announcement's arguments.
        assertEquals(String.format(app.activity.get().getString(R.string.vozkmtotal), 1f, 0, 10), shadowOf(tts).getSpokenTextList().get(1));
    }

    @Test
    public void resetTrip() {
        app = Launch.start();
        PodometroActivity activity = app.activity.get();
        walk(app, 2);
        activity.findViewById(R.id.reset_button).performClick();
        // The reset only happens once the confirmation's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("0 m", text(activity, R.id.distance_text));
        assertEquals("00:00:00", text(activity, R.id.total_time_text));
    }

    @Test
    public void goalHints() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("EstadoBotonDistancia", true).putString("Distancia", "5000").commit();
        app = Launch.start();
        PodometroActivity activity = app.activity.get();
        // Tapping the distance shows the goal as a snackbar; "5000" metres is formatted as 5 km.
        activity.findViewById(R.id.distance_text).performClick();
        idle(1);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(String.format(Locale.getDefault(), activity.getString(R.string.distance_goal_km), 5f), snackbar.getText().toString());
    }

    @Test
    public void exitAndSaveRoute() {
        // Four fixes give about 444 m, matching the 444 prefix in the summary and cache checks
        // below.
        saveRoute("Morning run", 4);
        assertTrue(new File(dir(), "Morning run.zip").exists());
        assertTrue(FileUtils.readFirstLine(dir(), "Morning run.2").startsWith("6,444."));
        // Once the archive exists, the uncompressed route file is removed.
        assertFalse(new File(dir(), "Morning run").exists());
        assertTrue(FileUtils.readFirstLine(dir(), "cache").startsWith(",Morning run,6,444."));
        assertEquals(ServicioGPS.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void firstLaunchZipsLeftoverRoutes() throws Exception {
        // A route file left uncompressed is zipped on launch but not synchronously, so the test
        // polls for up to five seconds.
        Files.write(new File(dir(), "old route").toPath(), ",40.1,-3.7,650,3.0".getBytes());
        app = Launch.start();
        File zip = new File(dir(), "old route.zip");
        for (int i = 0; i < 50 && new File(dir(), "old route").exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(zip.exists());
        assertFalse(new File(dir(), "old route").exists());
    }
}
