/*
 * Drives the main screen's dialogs and error paths through the running app from Launch, reusing
 * the helpers from MainScreenJobsTest and RutasTest. Each test starts a fresh app, feeds fixes or
 * clicks, lets the clock run, and then checks a dialog title, a toast, a file on disk or a stopped
 * service. Tests that start an app destroy its service at the end so no service outlives them.
 */
package com.valnovia.podometrosport.free;

import static com.valnovia.podometrosport.free.Launch.fix;
import static com.valnovia.podometrosport.free.Launch.idle;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.dir;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.drawer;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.saveRoute;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.text;
import static com.valnovia.podometrosport.free.RutasTest.item;
import static com.valnovia.podometrosport.free.RutasTest.openRoutes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The main screen's dialogs and the error paths it checks itself. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenBranchesTest {

    /**
     * The title is read from the AppCompat alert view because androidx dialogs are not covered by
     * ShadowAlertDialog's getters.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void emptyRouteNameSavesUnderTheProposedName() {
        // A blank name must still save the route, under whatever name the dialog proposed, so the
        // test discovers that name from the single zip file.
        saveRoute("  ", 2);
        String[] zips = dir().list((folder, name) -> name.endsWith(".zip"));
        assertEquals(1, zips.length);
        // Dropping the four characters of ".zip" gives the saved route name.
        String name = zips[0].substring(0, zips[0].length() - 4);
        assertTrue(new File(dir(), name + ".2").exists());
        assertTrue(FileUtils.readFirstLine(dir(), "cache").startsWith("," + name + ",6,"));
        // A comma in the name would shift the fields of the comma-separated cache line.
        assertFalse(name.contains(","));
        Launch.App app = Launch.start();
        // After a restart the saved route is listed first, its entry text beginning with the name
        // and a line break.
        assertTrue(item(openRoutes(app).get(), 0).startsWith(name + "\n"));
        app.service.destroy();
    }

    @Test
    public void routeThatCannotBeCompressedIsKept() throws Exception {
        // A directory named Run.zip blocks writing the archive, so compression has to fail.
        File folder = new File(dir(), "Run.zip");
        folder.mkdirs();
        new File(folder, "in the way").createNewFile();
        saveRoute("Run", 2);
        // The uncompressed route stays on disk and only the compression error toast appears, never
        // the success message.
        assertTrue(new File(dir(), "Run").exists());
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.error_comprimir)));
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.msj_satisfctoredrio)));
    }

    @Test
    public void exitWithoutDistanceAsksAPlainConfirmAndStops() {
        Launch.App app = Launch.start();
        // No fix was recorded, so exiting shows the plain exit confirmation rather than the
        // save-route dialog.
        drawer(app.activity.get(), R.id.nav_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.activity.get().getString(R.string.exit_title), title(confirm));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(app.activity.get().isFinishing());
        assertEquals(ServicioGPS.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        app.service.destroy();
    }

    @Test
    public void gpsOffAsksToEnableIt() {
        Launch.App app = Launch.start();
        // A reference fix arrives first, so the disabled provider is the only reason for the
        // dialog.
        fix(40.0, -3.7, 0);
        shadowOf((LocationManager) app.activity.get().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.activity.get().findViewById(R.id.start_button).performClick();
        idle(1);
        assertEquals(app.activity.get().getString(R.string.enable_gps_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        app.service.destroy();
    }

    @Test
    public void signalLossWarnsThenShowsTheDialogOnReconnect() throws InterruptedException {
        Launch.App app = Launch.start();
        fix(40.0, -3.7, 0);
        app.activity.get().findViewById(R.id.start_button).performClick();
        String warning = app.activity.get().getString(R.string.warning);
        // The loop polls in real time, up to 140 rounds of 100 ms, because the warning appears
        // only after real time passes with no new fix; idle(0) runs whatever that timeout posted.
        for (int i = 0; i < 140 && !warning.equals(text(app.activity.get(), R.id.level_text)); i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertEquals(warning, text(app.activity.get(), R.id.level_text));
        // Pausing and resuming the activity is what brings up the signal-loss dialog.
        app.activity.pause().resume();
        idle(1);
        assertEquals(app.activity.get().getString(R.string.warning_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        app.service.destroy();
    }

    @Test
    public void withoutLocationPermissionAsksForIt() {
        Launch.App app = Launch.start(false);
        // Without the permission, the permission request is the first dialog the app shows.
        assertEquals(app.activity.get().getString(R.string.permission_title), title(ShadowDialog.getShownDialogs().get(0)));
        app.service.destroy();
    }
}
