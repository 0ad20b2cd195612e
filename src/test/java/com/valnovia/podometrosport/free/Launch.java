/*
 * Starts the whole app under Robolectric the way Android would, for other tests to reuse. start
 * launches PodometroActivity from the manifest's launcher intent, catches the service-start intent
 * sent during create, builds and starts ServicioGPS from it, registers that service's binder for
 * the activity's later bindService, and then finishes the activity lifecycle and drains the main
 * looper. idle and fix advance the app's clock and feed location fixes afterwards, and the
 * mainScreen test prints every visible, non-empty text view with its resource name.
 */
package com.valnovia.podometrosport.free;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * Plays the host's part: starts the app the way Android does and prints what the main screen
 * shows. Run with {@code mvn -B test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** The running app: the main screen and the service it started and bound. */
    static class App {
        /**
         * Controllers rather than bare objects, so tests can drive later lifecycle steps such as
         * pause, resume or destroy.
         */
        ActivityController<PodometroActivity> activity;
        ServiceController<ServicioGPS> service;
    }

    /**
     * Storage mounted, location granted, PodometroActivity launched from the manifest,
     * ServicioGPS created and started from the intent the activity sent, its binder handed to
     * the activity's bindService, and the main looper run.
     */
    static App start() {
        return start(true);
    }

    static App start(boolean grantLocation) {
        Application application = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Tests that pass false start without the location permission, so the activity has to ask
        // for it.
        if (grantLocation) {
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        App app = new App();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Only create runs here, so the service-start request made there can be picked up before
        // the rest of the lifecycle.
        app.activity = Robolectric.buildActivity(PodometroActivity.class, launcher).create();
        Intent started = shadowOf(application).getNextStartedService();
        // The service is started with flags 0 and start id 1 from the very intent the activity
        // sent.
        app.service = Robolectric.buildService(ServicioGPS.class, started).create().startCommand(0, 1);
        // Registering the binder before start makes the activity's bindService connect to this
        // service instance and no other.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(started,
                new ComponentName(application, ServicioGPS.class), app.service.get().onBind(started));
        app.activity.start().postCreate(null).resume().visible();
        // Idling runs everything the lifecycle posted, so the screen is settled when start
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** Runs the main looper for the given seconds of the app's clock. */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** One GPS fix from the location provider, 650 m up with 8 m accuracy, then a second passes. */
    static void fix(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(650);
        location.setAccuracy(8);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Each fix is followed by one second of app time, so n fixes span n seconds of recording.
        idle(1);
    }

    private static void print(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views that have an id and show some text are printed, each as its resource
        // entry name followed by its text.
        if (view instanceof TextView && view.getId() != View.NO_ID && ((TextView) view).getText().length() > 0) {
            out.append(view.getResources().getResourceEntryName(view.getId())).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void mainScreen() {
        App app = start();
        StringBuilder out = new StringBuilder("Main screen:\n");
        print(app.activity.get().findViewById(R.id.drawer_layout), out);
        System.out.print(out);
    }
}
