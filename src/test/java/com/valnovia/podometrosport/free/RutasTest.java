/*
 * Checks the Rutas route list against the files the main screen saves. Each test saves routes with
 * MainScreenJobsTest.saveRoute, starts the app with Launch.start and opens Rutas from the drawer.
 * Rutas is built from the intent the main screen started for a result, and results are handed back
 * with receiveResult. The cache file is a comma-led run of records that begin with the route name.
 * Rutas is expected to rebuild the cache from the route files when it cannot be read, let a later
 * record replace an earlier one of the same name, and write it back on pause.
 */
package com.valnovia.podometrosport.free;

import static com.valnovia.podometrosport.free.Launch.idle;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.dir;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.drawer;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.saveRoute;
import static com.valnovia.podometrosport.free.MainScreenJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Rutas' cache and file loading, renaming and deleting. */
@RunWith(RobolectricTestRunner.class)
public class RutasTest {

    /** Opens Routes from the main screen's drawer. */
    static ActivityController<Rutas> openRoutes(Launch.App app) {
        // The drawer item starts Rutas for a result; building Rutas from that same intent keeps
        // the request the main screen waits on.
        drawer(app.activity.get(), R.id.nav_routes);
        return Robolectric.buildActivity(Rutas.class,
                shadowOf(app.activity.get()).getNextStartedActivityForResult().intent).setup();
    }

    static String item(Rutas routes, int position) {
        // An adapter item's text is the route name, then a newline and its details, except in the
        // sort mode that lists names only.
        return ((ListView) routes.findViewById(R.id.routeList)).getAdapter().getItem(position).toString();
    }

    private static void confirm(Rutas routes) {
        // Clicks the positive button of the latest dialog, then idles so its effect shows before
        // the next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    @Test
    public void badCacheIsRebuiltFromFiles() {
        saveRoute("A", 2);
        // A cache holding a nonsense record; Rutas must still list A from its files.
        FileUtils.writeFile(dir(), "cache", ",broken,6", false);
        Launch.App app = Launch.start();
        ActivityController<Rutas> routes = openRoutes(app);
        assertTrue(item(routes.get(), 0).startsWith("A\n"));
        routes.pause();
        // The cache is written back when Rutas pauses, and now starts with A's record and the 222
        // that two steps give.
        assertTrue(FileUtils.readFirstLine(dir(), "cache").startsWith(",A,6,222."));
        app.service.destroy();
    }

    @Test
    public void duplicateLastCacheEntryReplacesTheEarlierOne() {
        saveRoute("A", 2);
        saveRoute("B", 3);
        // The date uses the same pattern as Date.toString, the form the cache records carry.
        String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault()).format(new Date());
        // Three records with A twice: the list should hold two routes, with A taken from its last
        // record, 3000.
        FileUtils.writeFile(dir(), "cache", ",A,7,1000,5,100,0," + date + ",10,B,7,2000,5,100,0," + date + ",10"
                + ",A,7,3000,5,100,0," + date + ",10", false);
        Launch.App app = Launch.start();
        Rutas routes = openRoutes(app).get();
        assertEquals(2, ((ListView) routes.findViewById(R.id.routeList)).getAdapter().getCount());
        String a = item(routes, 0).startsWith("A\n") ? item(routes, 0) : item(routes, 1);
        // 3.00 km comes from the later A record, not the 1000 of the first. The two items' order
        // is not fixed, so A is looked up at either position.
        assertTrue(a.contains("3.00 km"));
        app.service.destroy();
    }

    @Test
    public void sortedListKeepsItsOrderAfterLeavingAndReturning() throws Exception {
        // Older is dated a day before Newer; sort position 1 is expected to put Older first.
        GraficoBarrasTest.summary("Older", 5000, Calendar.DAY_OF_YEAR, -1);
        GraficoBarrasTest.summary("Newer", 1000, Calendar.DAY_OF_YEAR, 0);
        Launch.App app = Launch.start();
        ActivityController<Rutas> controller = openRoutes(app);
        Rutas routes = controller.get();
        ((Spinner) routes.findViewById(R.id.sortSpinner)).setSelection(1);
        idle(1);
        assertTrue(item(routes, 0).startsWith("Older\n"));
        // Pausing and resuming must keep the chosen order, so the select button still returns
        // Older, the first item.
        controller.pause().resume();
        routes.findViewById(R.id.selectButton).performClick();
        assertEquals("Older", shadowOf(routes).getResultIntent().getStringExtra("RESULTADO"));
        app.service.destroy();
    }

    @Test
    public void renameMovesTheRouteFiles() {
        saveRoute("A", 2);
        Launch.App app = Launch.start();
        Rutas routes = openRoutes(app).get();
        routes.findViewById(R.id.renameButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.nameInput)).setText("Evening: 5.2");
        // Rename turns ":" and "." into "-", so "Evening: 5.2" becomes "Evening- 5-2". Both the
        // .zip and the .2 file are moved.
        confirm(routes);
        assertTrue(new File(dir(), "Evening- 5-2.zip").exists());
        assertTrue(new File(dir(), "Evening- 5-2.2").exists());
        assertFalse(new File(dir(), "A.zip").exists());
        assertTrue(item(routes, 0).startsWith("Evening- 5-2\n"));
        app.service.destroy();
    }

    @Test
    public void deletingTheRouteInUseResetsTheMainScreen() {
        saveRoute("X", 3);
        Launch.App app = Launch.start();
        Rutas routes = openRoutes(app).get();
        routes.findViewById(R.id.selectButton).performClick();
        shadowOf(app.activity.get()).receiveResult(routes.getIntent(), Activity.RESULT_OK, shadowOf(routes).getResultIntent());
        idle(1);
        // Route X, saved with three steps, is now the main screen's route: 333 m.
        assertEquals("333 m", text(app.activity.get(), R.id.distance_text));
        routes = openRoutes(app).get();
        routes.findViewById(R.id.deleteButton).performClick();
        confirm(routes);
        assertFalse(new File(dir(), "X.zip").exists());
        // Rutas reports the deletion through its result, and the main screen resets to 0 m on its
        // next resume.
        shadowOf(app.activity.get()).receiveResult(routes.getIntent(), Activity.RESULT_OK, shadowOf(routes).getResultIntent());
        app.activity.pause().resume();
        idle(1);
        assertEquals("0 m", text(app.activity.get(), R.id.distance_text));
        // The reset runs once: a later trip survives the next return to the main screen.
        MainScreenJobsTest.walk(app, 2);
        // Two new steps after the reset read 222 m, not 0 m, so this resume did not reset again.
        app.activity.pause().resume();
        idle(1);
        assertEquals("222 m", text(app.activity.get(), R.id.distance_text));
        app.service.destroy();
    }
}
