/*
 * Runs the main tracking screen. It starts a foreground GPS service, binds to it with flags 0, and
 * exchanges Message objects through two Messengers: it sends integer codes (start 4, stop 5, reset
 * 3, save 5 with a name, route choice 9, map or charts 8) and receives snapshots and requests in
 * handleMessage. Each code 2 reply replaces the tracker snapshot, and updateViews converts its
 * values, treated as metres and metres per second, into the unit system read from preferences.
 * onCreate starts the service and wires views, onResume builds the reply messenger, loads
 * preferences and binds, and onPause unbinds. Around this sit consent and ad setup, first-run
 * compression of saved route files, permission prompts, and dialogs for reset, exit and route
 * naming.
 */
package com.valnovia.podometrosport.free;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;


/**
 * The activity is its own ServiceConnection, Handler.Callback and drawer listener, so bindService,
 * the reply Handler and the NavigationView all call back into this one instance on the main
 * thread.
 */
public class PodometroActivity extends AppCompatActivity implements
        ServiceConnection, Handler.Callback, NavigationView.OnNavigationItemSelectedListener {

    //SERVICIO
    private Messenger serviceMessenger;
    /**
     * A new one is built on each onResume, before bindGpsService, because onServiceConnected hands
     * it to the service as replyTo. A null value there would leave the service with no reply
     * address.
     */
    private Messenger replyMessenger;

    /**
     * True only between a successful bindService and the next unbindGpsService. It keeps
     * unbindService from being called when no binding exists.
     */
    private boolean serviceBound;
    /**
     * Set by the routes result callback when the routes screen asks for a reset. onResume consumes
     * and clears it, and opening the routes screen clears it beforehand.
     */
    private boolean pendingReset;
    /**
     * Static flag read in loadPreferences. While it is false, the voice setting is copied from the
     * "Hablar" preference on every resume. While it is true, that copy is skipped.
     */
    public static boolean userSetVoice;
    /**
     * Starts as a fresh TrackStats and is replaced by each code 2 message, so every reader sees
     * the latest snapshot the service sent rather than a merged copy.
     */
    private TrackStats tracker = new TrackStats();

    //VISTAS
    private TextView unitLabelView;
    private TextView speedView;
    private TextView avgSpeedView;
    private TextView maxSpeedView;
    private TextView distanceView;
    private TextView totalTimeView;
    private TextView movingTimeView;
    private TextView pauseTimeView;
    private TextView paceView;
    private TextView elevationView;
    private TextView caloriesView;
    private TextView levelView;
    private Button startButton;
    private AdView adView;

    //OTRAS VARIABLES
    private int unitSystem;
    /**
     * Holds the name sent with code 5 when saving. Only onRouteNameConfirmed changes it.
     */
    private String routeName = "temporal";
    /**
     * The "#,###" pattern groups thousands and drops decimals, so 12345 prints as 12,345 in an
     * English locale.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#,###");
    /**
     * The same value ties the request made in requestLocationPermission to the check in
     * onRequestPermissionsResult.
     */
    private final int locationRequestCode = 6128;
    /**
     * Filled only on a first run in onCreate, then read by the background compression thread.
     */
    private final List<String> routeNames = new ArrayList<>();
    /**
     * Holds the welcome dialog while it shows. Both dismissal paths null it, so later guarded
     * checks skip a dialog already closed.
     */
    private Dialog loadingDialog;

    // CONSENTIMIENTOS
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Set true in the consent info success callback when a form is available. onCreate reads it
     * when it builds the ad request.
     */
    private boolean canRequestAds = false;
    /**
     * Set true when the consent form is dismissed while the status is OBTAINED.
     */
    private boolean adsNonPersonalized = false;


    /* MENSAJE RUTAS - recuperamos el resultado obtenido al pulsar
        cualquiera de las opciones en la actividad de rutas
    */
    final ActivityResultLauncher<Intent> routeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result1) {
            // Only RESULT_OK is handled. Any other result code leaves pendingReset and the service
            // untouched.
            if (result1.getResultCode() == RESULT_OK) // Resultado devuelto por la actividad de rutas
            {
                Intent data1 = result1.getData();
                // Throws NullPointerException if the routes screen returns RESULT_OK without a
                // data Intent.
                Objects.requireNonNull(data1);
                String result = data1.getStringExtra("RESULTADO");
                if (result != null) {
                    // The literal text "true" means reset, and any other non-null value is taken
                    // as a route name and sent with code 9. A missing extra does nothing.
                    if (result.equals("true")) {
                        // Activity results are delivered before onResume, so the flag is already
                        // set when onResume checks it on return from the routes screen.
                        pendingReset = true; // reseteamos campos en onResume
                    } else {
                        sendServiceMessage(9, result); // Elegimos otra ruta + cargamos los datos
                        pendingReset = false;
                    }
                }
            }
        }
    });


    //CONECTAR SERVICIO
    private void bindGpsService() {

        // Flags 0 omit BIND_AUTO_CREATE, so the binding connects only to a service that is
        // running. The service is started in onCreate and again after a permission grant.
        boolean bound = bindService(new Intent(this, ServicioGPS.class), this, 0);
        if (bound) {
            serviceBound = true;
        } else
            Toast.makeText(this, getResources().getString(R.string.bind_service_error), Toast.LENGTH_LONG).show();

    }

    //DESCONECTAR SERVICIO
    private void unbindGpsService() {

        // If a messenger exists, code 1 is sent before unbindService. A RemoteException only shows
        // a toast, and unbinding still proceeds.
        if (serviceBound) {

            Message message1 = new Message();
            message1.what = 1;

            if (serviceMessenger != null) {

                try {
                    serviceMessenger.send(message1);
                } catch (RemoteException e) {
                    Toast.makeText(this, getResources().getString(R.string.unbind_service_error), Toast.LENGTH_LONG).show();
                }

            }
            unbindService(this);
        }
        // Cleared even when nothing was bound, so a second call, as onPause followed by
        // stopAndFinish can make, skips the unbind.
        serviceBound = false;
    }

    //MENSAJE ACTIVAR GPS
    private void showEnableGpsDialog() {

        // The dialog is not cancelable, so the user must pick settings or cancel. handleMessage
        // shows it on code 6.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.enable_gps_title));
        builder.setMessage(getResources().getString(R.string.enable_gps_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.go_to_settings), (dialog, which) -> openLocationSettings(dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelEnableGpsDialog(dialog, which));

        builder.create().show();
    }

    //ENVIAR MENSAJE SERVICIO
    private void sendServiceMessage(int msgcode, String msgdata) {

        // Builds a new Message on every call, with obj set to the text. The text may be null, as
        // for reset, start and stop.
        Message message = new Message();
        message.what = msgcode;
        message.obj = msgdata;

        // With no messenger the message is dropped without notice. serviceMessenger is null before
        // onServiceConnected and after onServiceDisconnected.
        if (serviceMessenger != null) {
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                Toast.makeText(this, getResources().getString(R.string.send_message_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    //MENSAJE PERMISO UBICACION
    private void showPermissionDeniedDialog() {
        // Shown for service code 15 and for a denied permission request. Its button opens app
        // settings and then stops the service and closes the activity.
        new androidx.appcompat.app.AlertDialog.Builder(PodometroActivity.this)
                .setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_denied_message))
                .setPositiveButton(getResources().getString(R.string.go_to_settings), (dialog, which) -> openAppSettings(dialog, which))
                .create()
                .show();
    }

    //FORMATO TIEMPO hh:mm:ss
    private String formatTime(int secs) {
        // Hours are not wrapped at 24 and can exceed two digits: 3725 gives 01:02:05, and 360000
        // gives 100:00:00.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60);
    }

    //COMPRIMIR Y ELIMINAR ARCHIVOS
    private void compressRouteFiles() {

        // Runs on the thread from startCompressionThread. The original file is deleted only after
        // zipping succeeds. On IOException the partial .zip is removed, the original is kept, and
        // the loop moves to the next name.
        ZipUtils zip = new ZipUtils();
        for (Iterator<String> it = routeNames.iterator(); it.hasNext(); ) {
            String item = it.next();
            try {
                zip.zipFile(getExternalFilesDir(null), item);
                FileUtils.deleteFile(getExternalFilesDir(null), item);
            } catch (IOException e) {
                FileUtils.deleteFile(getExternalFilesDir(null), item + ".zip");
            }
        }
    }

    private void openLocationSettings(android.content.DialogInterface dialog, int which) {
        startActivity(
                new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static void cancelEnableGpsDialog(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void waitForGpsReady(Dialog dialog) { // esperamos a que el GPS este listo
        // Runs on a background thread and polls once per second. The loop ends when a newer
        // TrackStats delivered by handleMessage reports senalValida, or when the dialog is closed.
        while (!tracker.senalValida && dialog.isShowing()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Dismisses only if the dialog is still showing and the activity is not finishing, so a
        // user cancel ends the loop without a second dismiss.
        if (dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    /**
     * Opens this app's details page in system settings, then stops the service and finishes, so
     * the screen is not left running without the permission.
     */
    private void openAppSettings(android.content.DialogInterface dialog, int which) {

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        stopAndFinish();
    }

    private static void dismissWarningDialog(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onResetConfirmed(android.content.DialogInterface dialog, int which) {
        resetTrip();
    }

    private static void cancelResetDialog(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onExitConfirmed(android.content.DialogInterface dialog, int which) {
        stopAndFinish();
    }

    private static void cancelExitDialog(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The MobileAds initialization status is received here and not used.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {

    }

    //onClick START
    private void onStartClick(View view) {
        toggleRecording();
    }

    //onClick RESET
    private void onResetClick(View view) {
        showResetDialog();
    }

    //onClick MAP
    private void onMapClick(View view) {
        // Code 8 with "mapa" goes to the service. This activity opens Mapa only when code 11
        // arrives in handleMessage.
        sendServiceMessage(8, "mapa");
    }

    //onClick (DISTANCE)
    private void onDistanceClick(View v) {

        // Reads the goal straight from ServicioGPS statics. Unit systems below 2 use kilometres
        // and the rest use miles: a 5000 m goal passes 5.0 to the km format, or about 3.107 to the
        // miles format.
        Snackbar.make(v, (ServicioGPS.avisoDistancia ?
                unitSystem < 2 ?
                        String.format(Locale.getDefault(), getString(R.string.distance_goal_km), (ServicioGPS.distanciaAviso / 1000F)) :
                        String.format(Locale.getDefault(), getString(R.string.distance_goal_miles), (ServicioGPS.distanciaAviso / 1609.344F)) :
                getString(R.string.no_distance_goal)), Snackbar.LENGTH_LONG).show();
    }

    //onClick (TIME)
    private void onTimeClick(View v) {

        // The goal seconds are split into hours and minutes for the format, so 5400 gives 1 and
        // 30. Leftover seconds are dropped.
        Snackbar.make(v, (ServicioGPS.avisoTiempo ?
                String.format(Locale.getDefault(), getString(R.string.time_goal), (ServicioGPS.segundosAviso / 3600), (ServicioGPS.segundosAviso / 60) % 60) :
                getString(R.string.no_time_goal)), Snackbar.LENGTH_LONG).show();
    }

    //onClick (CALORIES)
    private void onCaloriesClick(View v) {

        Snackbar.make(v, (ServicioGPS.avisoCalorias ?
                String.format(Locale.getDefault(), getString(R.string.calories_goal), ServicioGPS.caloriasAviso) :
                getString(R.string.no_calories_goal)), Snackbar.LENGTH_LONG).show();
    }

    //DIALOGOS - INTRODUCIR NOMBRE RUTA
    private void onRouteNameConfirmed(EditText editText, String nombreRuta, android.content.DialogInterface dialog, int which) {

        // Blank input falls back to the proposed name nombreRuta, and so does a cleaned name that
        // matches an existing file. Each listed punctuation mark becomes '-', then "- " collapses
        // to '-', so "Run: day 1" becomes "Run-day 1".
        if (!editText.getText().toString().trim().equals("")) {
            routeName = editText.getText().toString()
                    .trim().replaceAll("[!@#$%&*?/\"'();:,.]", "-").replace("- ", "-");
            if (FileUtils.fileExists(getExternalFilesDir(null), routeName)) // si existe usamos el nombre por defecto
                routeName = nombreRuta;

        } else
            routeName = nombreRuta;

        sendServiceMessage(5, routeName); //Guardamos la ruta
        stopAndFinish(); // Paramos y terminamos
    }

    //SOLICITAR PERMISO GPS
    private void requestLocationPermission(android.content.DialogInterface dialog, int which) {
        // The answer arrives in onRequestPermissionsResult under this same request code.
        ActivityCompat.requestPermissions(PodometroActivity.this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION},
                locationRequestCode);
    }

    private void dismissWelcomeDialog() {
        // Skips a dialog already closed by the user, dismissed in onPause, or whose activity is
        // finishing. Nulling the field makes later checks do nothing.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    //ACTUALIZAR PREFERENCIAS
    private void loadPreferences() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String units = sharedPreferences.getString("keyUnidades", "0");
        Objects.requireNonNull(units);
        // "keyUnidades" (default "0") gives 0 for metres, 1 for kilometres, 2 for yards and any
        // other value for miles, as updateViews applies them. The value is also pushed to
        // ServicioGPS.sistema.
        unitSystem = Integer.parseInt(units);
        ServicioGPS.sistema = unitSystem;

        // The screen is kept on while "Pantalla" is true, which is its default.
        if (sharedPreferences.getBoolean("Pantalla", true))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String currentWeight = sharedPreferences.getString("peso", "75");
        Objects.requireNonNull(currentWeight);
        // Empty text and values outside 30 to 200 both fall back to 75, so "250" gives 75 and
        // "68.5" stays 68.5.
        float weight = currentWeight.isEmpty() ? 75F : Float.parseFloat(currentWeight);
        ServicioGPS.peso = (weight < 30 || weight > 200) ? 75F : weight;

        // Resets the unit label on each resume, which drops any time-difference suffix until
        // updateViews appends it again.
        if (unitSystem == 0 || unitSystem == 1)
            unitLabelView.setText(R.string.unit_label_metric);
        else
            unitLabelView.setText(R.string.unit_label_imperial);

        if (!userSetVoice) // la voz no ha sido fijada por el usuario
            ServicioGPS.voz = sharedPreferences.getBoolean("Hablar", true);
    }

    //DIALOG SALIR
    private void showExitDialog() {

        // The naming dialog appears only when some distance exists and grabacionIniciada is true.
        // Otherwise exit needs a plain confirmation.
        if (tracker.distancia <= 0 || !tracker.grabacionIniciada)
            new androidx.appcompat.app.AlertDialog.Builder(PodometroActivity.this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.exit_title))
                    .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> onExitConfirmed(dialog, which))
                    .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> cancelExitDialog(dialog, which))
                    .create()
                    .show();
        else
            showRouteNameDialog();
    }

    //CONTROLAMOS LOS PERMISOS
    private void checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // Only the missing-permission case acts. It shows an explanation dialog whose OK
            // button requests the permission.
            showLocationPermissionDialog();
        }
    }

    //RESETEO VARIABLES VISTA
    private void resetTrip() {
        // Both lines are cleared here because updateViews leaves the pace untouched while
        // vel_media is 0, and it changes the label only when lapTime is positive. Code 3 then goes
        // to the service.
        paceView.setText(formatTime(0));
        if (unitSystem == 0 || unitSystem == 1)
            unitLabelView.setText(R.string.unit_label_metric);
        else
            unitLabelView.setText(R.string.unit_label_imperial);
        sendServiceMessage(3, null);
    }

    //PARAR SERVICIO Y SALIR
    private void stopAndFinish() {

        unbindGpsService(); // Desconectamos el servicio de la activity
        stopService(new Intent(this, ServicioGPS.class)); // Ahora podemos desconectarlo
        // finish runs 600 ms later through a new Handler on the calling thread's looper, so the
        // activity stays up briefly after stopService.
        new Handler().postDelayed(this::finish, 600L);
    }

    //DIALOG INTRODUCIR NOMBRE TRACK
    private void showRouteNameDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is cancelable, so back or an outside tap closes it with no save and no exit.
        builder.setCancelable(true);

        View layout1 = getLayoutInflater().inflate(R.layout.editar_ruta, null);
        EditText editText = layout1.findViewById(R.id.route_name_edit);
        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        String nombreRuta;
        // An unsaved track is still named "temporal". Its proposed name is the current locale
        // date-time with '/', ':' and ',' replaced by '-'.
        if (tracker.trackName.equals("temporal"))
            nombreRuta = dateFormat.format(calendar.getTime())
                    .replaceAll("[/:,]", "-")
                    .replace("- ", "-");
        else
            nombreRuta = tracker.trackName;

        // The proposed name pre-fills the field, and the save button also captures it as the
        // fallback name.
        editText.setText(nombreRuta);

        builder.setView(layout1);
        builder.setTitle(getResources().getString(R.string.route_name_title));
        builder.setMessage(getResources().getString(R.string.route_name_message));
        builder.setPositiveButton(R.string.save_button, (dialog, which) -> onRouteNameConfirmed(editText, nombreRuta, dialog, which));

        AlertDialog alert = builder.create();
        alert.show();
    }

    // SOLICITUD DE PERMISOS GPS
    private void showLocationPermissionDialog() {

        // Not cancelable, so OK is the only way out, and it always leads to the system permission
        // request.
        new androidx.appcompat.app.AlertDialog.Builder(PodometroActivity.this)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestLocationPermission(dialog, which))
                .create()
                .show();
    }

    // WELCOME DIALOG - PRIMER ARRANQUE
    private void showWelcomeDialog() {

        // Called from every onResume, so it checks the finishing state before building any dialog.
        if (isFinishing())
            return;

        final String inicio = FileUtils.readFirstLine(getExternalFilesDir(null), "PrimerArranque");
        // An empty first line counts as a first run. Otherwise the text is parsed, and only
        // "true", in any case, shows the dialog.
        if (!inicio.equals("") ? Boolean.parseBoolean(inicio) : true) {

            loadingDialog = new Dialog(this, R.style.AppTheme_NoActionBar);
            loadingDialog.setCancelable(true);
            View layout = getLayoutInflater().inflate(R.layout.acerca, null);
            loadingDialog.setContentView(layout);

            TextView textView = layout.findViewById(R.id.version_text);
            String version;
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e1) {
                // When package info is missing, the version text is left empty rather than
                // failing.
                version = "";
            }

            textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.rojo));
            textView.setText(String.format(getString(R.string.welcome_version), version));
            loadingDialog.show();
            // Writes "false" right after showing, so later reads here and in onCreate skip the
            // first-run work. Dismissal is posted for 2600 ms later.
            FileUtils.writeFile(getExternalFilesDir(null), "PrimerArranque", String.valueOf(false), false);
            new Handler().postDelayed(this::dismissWelcomeDialog, 2600L);
        }
    }

    //CABECERA - ACTUALIZAMOS INFO DINAMICA
    private void updateViews() {
        // Collects the time-goal text that the pace format appends. It stays empty while lapTime
        // is 0.
        String restingTime = "";
        // Unit systems 0 and 1 show speeds in km/h (m/s × 3.6). Systems 2 and above show mph (m/s
        // ÷ 0.44704).
        if (unitSystem < 2) { // Km
            if (!tracker.recording) //seguridad, ponemos a 0
                speedView.setText("0 km/h");
            else {
                // Above 6.944 m/s (25 km/h after × 3.6) the speed is truncated to a whole number,
                // and below it one decimal is kept: 8 m/s shows 28 km/h and 3 m/s shows 10.8 km/h.
                if (tracker.vel_instantanea > 6.944F)
                    speedView.setText(String.valueOf((int) (tracker.vel_instantanea * 3.6F)).concat(" km/h"));
                else
                    speedView.setText(String.format(Locale.getDefault(), "%.1f km/h", (tracker.vel_instantanea * 3.6F)));
            }

            // Uses the same 6.944 m/s cut-off as the live speed, but the value is shown whether or
            // not recording is on.
            if (tracker.max_vel > 6.944F)
                maxSpeedView.setText(String.valueOf((int) (tracker.max_vel * 3.6F)).concat(" km/h"));
            else
                maxSpeedView.setText(String.format(Locale.getDefault(), "%.1f km/h", (tracker.max_vel * 3.6F)));

            // System 0 shows whole metres with grouping. System 1 shows kilometres with two
            // decimals, so 12340 m gives 12.34 km.
            if (unitSystem == 0)
                distanceView.setText(decimalFormat.format(tracker.distancia).concat(" m"));
            else
                distanceView.setText(String.format(Locale.getDefault(), "%.2f km", (tracker.distancia / 1000F)));

            // Altitude stays in metres in both metric systems.
            elevationView.setText(decimalFormat.format(tracker.altitud).concat(" m"));

            if (tracker.vel_media > 6.944F)
                avgSpeedView.setText(String.valueOf((int) (tracker.vel_media * 3.6F)).concat(" km/h"));
            else
                avgSpeedView.setText(String.format(Locale.getDefault(), "%.1f km/h", (tracker.vel_media * 3.6F)));

            // A time goal adds its text to the pace line. The sign of lapDiferencia selects which
            // difference string follows the unit label.
            if (tracker.lapTime > 0) {
                // The text reaches the screen only as the pace format's second argument, so it
                // shows only while vel_media is positive.
                restingTime += getString(R.string.time_goal_prefix) + formatTime(tracker.lapTime);

                // A negative lapDiferencia is negated before formatting because formatTime's
                // integer division and remainder would put minus signs into the fields. So -75
                // shows as 00:01:15 with the negative-difference text.
                if (tracker.lapDiferencia < 0)
                    unitLabelView.setText(getString(R.string.unit_label_metric).concat(String.format(Locale.getDefault(), getString(R.string.time_difference_negative), formatTime(-tracker.lapDiferencia))));
                else
                    unitLabelView.setText(getString(R.string.unit_label_metric).concat(String.format(Locale.getDefault(), getString(R.string.time_difference_positive), formatTime(tracker.lapDiferencia))));

            }

            // Pace is seconds per kilometre, 1000 ÷ vel_media, so 2.5 m/s gives 400 s and shows
            // 00:06:40. When vel_media is 0 the previous pace text stays on screen.
            if (tracker.vel_media > 0F)
                paceView.setText(String.format(Locale.getDefault(), getString(R.string.pace_format), formatTime((int) (1000F / tracker.vel_media)), restingTime));

        } else {
            if (!tracker.recording) //seguridad, ponemos a 0
                speedView.setText("0 mph");
            else {
                // Uses the same 6.944 m/s cut-off as metric: 8 m/s gives 17 mph (17.9 truncated)
                // and 3 m/s gives 6.7 mph.
                if (tracker.vel_instantanea > 6.944F)
                    speedView.setText(String.valueOf((int) (tracker.vel_instantanea / 0.44704F)).concat(" mph"));
                else
                    speedView.setText(String.format(Locale.getDefault(), "%.1f mph", (tracker.vel_instantanea / 0.44704F)));
            }

            if (tracker.max_vel > 6.944F)
                maxSpeedView.setText(String.valueOf((int) (tracker.max_vel / 0.44704F)).concat(" mph"));
            else
                maxSpeedView.setText(String.format(Locale.getDefault(), "%.1f mph", (tracker.max_vel / 0.44704F)));

            // System 2 shows yards with one decimal, and any higher system shows miles with two.
            // So 1609.344 m gives 1760.0 yd or 1.00 mi.
            if (unitSystem == 2)
                distanceView.setText(String.format(Locale.getDefault(), "%.1f yd", (tracker.distancia / 0.9144F)));
            else
                distanceView.setText(String.format(Locale.getDefault(), "%.2f mi", (tracker.distancia / 1609.344F)));

            // Metres become feet by dividing by 0.3048 and are grouped with no decimals, so 100 m
            // shows 328 ft.
            elevationView.setText(decimalFormat.format(tracker.altitud / 0.3048F).concat(" ft"));

            if (tracker.vel_media > 6.944F)
                avgSpeedView.setText(String.valueOf((int) (tracker.vel_media / 0.44704F)).concat(" mph"));
            else
                avgSpeedView.setText(String.format(Locale.getDefault(), "%.1f mph", (tracker.vel_media / 0.44704F)));

            if (tracker.lapTime > 0) {
                restingTime += getString(R.string.time_goal_prefix) + formatTime(tracker.lapTime);

                if (tracker.lapDiferencia < 0)
                    unitLabelView.setText(getString(R.string.unit_label_imperial).concat(String.format(Locale.getDefault(), getString(R.string.time_difference_negative), formatTime(-tracker.lapDiferencia))));
                else
                    unitLabelView.setText(getString(R.string.unit_label_imperial).concat(String.format(Locale.getDefault(), getString(R.string.time_difference_positive), formatTime(tracker.lapDiferencia))));
            }

            // Pace per mile is 1609.344 ÷ vel_media, so 2.5 m/s gives 643 s after truncation and
            // shows 00:10:43.
            if (tracker.vel_media > 0f)
                paceView.setText(String.format(Locale.getDefault(), getString(R.string.pace_format), formatTime((int) (1609.344F / tracker.vel_media)), restingTime));
        }

        // Below 100 one decimal is shown. From 100 up, the grouped format drops decimals, so
        // 1234.6 shows 1,235.
        if (tracker.calorias < 100F)
            caloriesView.setText(String.format(Locale.getDefault(), "%.1f", tracker.calorias));
        else
            caloriesView.setText(decimalFormat.format(tracker.calorias));
        // All three counters are formatted as seconds.
        pauseTimeView.setText(formatTime(tracker.contadorPausa));
        movingTimeView.setText(formatTime(tracker.contador));
        totalTimeView.setText(formatTime(tracker.contadorTodo));

        // More than 6 satellites shows red, 5 or 6 shows amber, and 1 to 4 shows blancoU. With 0
        // the colour is left as it was, such as the blancoU set by warning code 16.
        if (tracker.satelites > 6) {
            levelView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.rojo));
        } else if (tracker.satelites > 4) {
            levelView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.amber));
        } else if (tracker.satelites > 0) {
            levelView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.blancoU));
        }

        levelView.setText(String.valueOf(tracker.satelites));
    }

    // comprimimos las rutas en segundo plano
    private void startCompressionThread() {

        // Compression runs off the main thread. routeNames gets no further additions after
        // onCreate's loop starts this thread.
        new Thread(() -> compressRouteFiles()).start();

    }

    /*FUNCIONALIDAD PRINCIPAL
    4. Iniciar - 5. Parar
    */
    public void toggleRecording() {

        int msgcode;

        // Start path: the label switches first, then code 4 is sent. If the GPS is not ready, a
        // loading dialog stays up until the polling thread sees senalValida.
        if (!tracker.recording) {

            // The label changes before the service replies. onResume later sets it from
            // tracker.recording.
            startButton.setText(R.string.stop_button);

            if (!tracker.senalValida) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setView(R.layout.loading_gps);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();

                new Thread(() -> waitForGpsReady(dialog)).start();
            }

            msgcode = 4;
        } else {
            startButton.setText(R.string.start_button);
            // The local tracker still says recording until the service replies, so zeroing
            // vel_instantanea makes updateViews show 0 at once.
            tracker.vel_instantanea = 0F; // ponemos la velocidad actual a 0 al parar
            msgcode = 5;
        }

        sendServiceMessage(msgcode, null);

        // Only the stop path refreshes at once. The start path waits for the next code 2 snapshot.
        if (msgcode == 5) updateViews(); // actualizamos vistas al parar
    }

    /**
     * Loads the consent form and shows it only while the status is REQUIRED. Each dismissal loads
     * the form again, so it comes back while the status stays REQUIRED. A status of OBTAINED at
     * dismissal sets adsNonPersonalized, and load failures are ignored.
     */
    public void loadConsentForm() {

        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {

            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm1) { // has been loaded
                consentForm = consentForm1;
                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm.show(PodometroActivity.this, new ConsentForm.OnConsentFormDismissedListener() {

                        @Override
                        public void onConsentFormDismissed(@Nullable FormError formError) {
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                adsNonPersonalized = true;
                            }

                            loadConsentForm(); // Solicitamos el consentimiento si es necesario para anuncios personalizados o no
                        }
                    });
                }
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {

            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                // error al cargar el formulario
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        Intent intent;
        int itemId = menuItem.getItemId();

        // The bar chart opens only when the external files directory lists at least one file. A
        // null or empty listing shows a no-data toast.
        if (itemId == R.id.nav_bar_chart) {

            String[] files = FileUtils.listFiles(getExternalFilesDir(null));

            if (files != null && files.length > 0) {
                intent = new Intent(getBaseContext(), GraficoBarras.class);
                startActivity(intent);
            } else
                Toast.makeText(this, getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();

        } else if (itemId == R.id.nav_routes) {

            // Cleared before launch, so only the result of this visit to the routes screen can
            // request a reset.
            pendingReset = false;
            intent = new Intent(getBaseContext(), Rutas.class);
            intent.putExtra("nombreArchivo", tracker.trackName);
            routeLauncher.launch(intent);

        } else if (itemId == R.id.nav_goal) {

            intent = new Intent(getBaseContext(), Objetivo.class);
            startActivity(intent);

        } else if (itemId == R.id.nav_charts) {

            // Charts need some distance. The request goes to the service as code 8 with
            // "graficas", and Graficas itself opens from handleMessage on code 13.
            if (tracker.distancia > 0) {
                sendServiceMessage(8, "graficas");

            } else
                Toast.makeText(this, getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();

        } else if (itemId == R.id.nav_bmi_calculator) {

            intent = new Intent(this, CalculadoraIMC.class);
            startActivity(intent);

        } else if (itemId == R.id.nav_pace_calculator) {

            intent = new Intent(this, CalculadoraRitmo.class);
            startActivity(intent);

        } else if (itemId == R.id.nav_preferences) {

            intent = new Intent(this, ActivityPreferencias.class);
            startActivity(intent);

        } else if (itemId == R.id.nav_help) {

            intent = new Intent(this, Ayuda.class);
            startActivity(intent);

        } else if (itemId == R.id.nav_rate) {

            intent = new Intent(Intent.ACTION_VIEW);
            // Opens the app's store listing, built from the package name, in whatever app handles
            // that URL.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);

        } else if (itemId == R.id.nav_exit) {
            showExitDialog();
        }

        // Every branch, exit included, ends by closing the drawer and reporting the item as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    public void showResetDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.reset_title));
        // The dialog is not cancelable: OK runs resetTrip, and cancel only closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onResetConfirmed(dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelResetDialog(dialog, which));

        builder.create().show();
    }

    @Override
    public boolean handleMessage(Message message) {

        Intent intent;
        // Runs on the main thread through the Handler built in onResume. Unknown codes are ignored
        // but still reported as handled.
        switch (message.what) {

            case 2: // MENSAJE SERVICIO GPS
                // Replaces the whole snapshot reference, so values changed locally, such as the
                // zeroed vel_instantanea, are replaced here.
                tracker = (TrackStats) message.obj;
                updateViews();
                return true;

            case 6: // DIALOGO ACTIVA GPS
                showEnableGpsDialog();
                return true;

            case 11: // MENSAJE ABRIR MAPA
                // The map and chart screens both receive the unit system, distance, track name and
                // total time from the current snapshot.
                intent = new Intent(this, Mapa.class);
                intent.putExtra("unidades", unitSystem);
                intent.putExtra("distancia", tracker.distancia);
                intent.putExtra("nombreArchivo", tracker.trackName);
                intent.putExtra("tiempoTotal", tracker.contadorTodo);
                startActivity(intent);
                return true;

            case 13: // MENSAJE ABRIR GRAFICAS

                intent = new Intent(this, Graficas.class);
                intent.putExtra("nombreArchivo", tracker.trackName);
                intent.putExtra("tiempoTotal", tracker.contadorTodo);
                intent.putExtra("distanciaTotal", tracker.distancia);
                intent.putExtra("unidades", unitSystem);
                startActivity(intent);
                return true;

            case 15: // MENSAJE PERMISOS GPS
                showPermissionDeniedDialog();
                return true;

            case 16: // MENSAJE ADVERTENCIA
                // The warning text replaces the satellite count until the next updateViews.
                levelView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.blancoU));
                levelView.setText(getString(R.string.warning));
                return true;

            case 17: // DIALOGO ADVERTENCIA

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.warning));
                builder.setMessage(getResources().getString(R.string.warning_message));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dismissWarningDialog(dialog, which));

                builder.create().show();
                return true;

            default:

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back btn. Cierra el menu si esta abierto o muestra el dialogo de salida

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {

            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The service is started first. The later bind with flags 0 relies on this start, because
        // that bind does not create the service.
        startForegroundService(new Intent(this, ServicioGPS.class));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MobileAds.initialize(this, initializationStatus -> onAdsInitialized(initializationStatus));

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        // Consent is requested with the under-age tag off. On success the form is loaded only when
        // one is available, and ads are then marked as requestable.
        ConsentRequestParameters params = builder.setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(PodometroActivity.this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() { // consent information state updated

                if (consentInformation.isConsentFormAvailable()) {
                    loadConsentForm();
                    canRequestAds = true;
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                // error al cargar la info del consentimiento
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.heightPixels <= 480) // force full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        boolean pantallaClasica = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PantallaClasica", false);
        // The "PantallaClasica" preference picks between two layouts. Both must define every view
        // id looked up below, or the listener calls fail.
        setContentView(pantallaClasica ? R.layout.activity_main_classic : R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        speedView = findViewById(R.id.speed_text);
        avgSpeedView = findViewById(R.id.average_speed_text);
        maxSpeedView = findViewById(R.id.max_speed_text);
        distanceView = findViewById(R.id.distance_text);
        totalTimeView = findViewById(R.id.total_time_text);
        movingTimeView = findViewById(R.id.moving_time_text);
        pauseTimeView = findViewById(R.id.pause_time_text);
        paceView = findViewById(R.id.pace_text);
        elevationView = findViewById(R.id.elevation_text);
        unitLabelView = findViewById(R.id.unit_label_text);
        caloriesView = findViewById(R.id.calories_text);
        levelView = findViewById(R.id.level_text);
        startButton = findViewById(R.id.start_button);
        Button resetButton = findViewById(R.id.reset_button);
        Button mapButton = findViewById(R.id.map_button);
        startButton.setOnClickListener(v -> onStartClick(v));
        resetButton.setOnClickListener(v -> onResetClick(v));
        mapButton.setOnClickListener(v -> onMapClick(v));
        distanceView.setOnClickListener(v -> onDistanceClick(v));
        totalTimeView.setOnClickListener(v -> onTimeClick(v));
        caloriesView.setOnClickListener(v -> onCaloriesClick(v));

        adView = findViewById(R.id.ad_view);
        AdRequest.Builder adRequestBuilder;
        // The extras bundle with "npa" set to "1" is attached only when canRequestAds is true and
        // adsNonPersonalized is false. Every other case sends a plain request.
        if (canRequestAds) {
            if (!adsNonPersonalized) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequestBuilder = new AdRequest.Builder();
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            } else
                adRequestBuilder = new AdRequest.Builder();
        } else {
            adRequestBuilder = new AdRequest.Builder();
        }
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);

        // Reads the same first-run flag as showWelcomeDialog. onCreate runs before onResume, so on
        // a first launch this still sees the unset flag before the welcome dialog writes "false".
        String inicio = FileUtils.readFirstLine(getExternalFilesDir(null), "PrimerArranque");
        if (!inicio.equals("") ? Boolean.parseBoolean(inicio) : true) {

            String[] files = FileUtils.listFiles(getExternalFilesDir(null));

            if (files != null) {

                for (String file : files)
                    if (!file.contains(".zip") && !file.contains(".2") && !file.equals("temporal") && !file.equals("datosUsuarioIMC") && !file.equals("PrimerArranque") && !file.equals("cache"))
                        routeNames.add(file);

                if (routeNames.size() > 0)
                    startCompressionThread();
            }
        }
        // Runs after the service start, so a grant lets onRequestPermissionsResult restart that
        // service.
        checkLocationPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();

        adView.pause();
        // Unbinds on every pause. onResume binds again with a new reply messenger.
        unbindGpsService();
        // Uses the same guarded dismissal as dismissWelcomeDialog, so the pending 2600 ms callback
        // later finds the field null and does nothing.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == locationRequestCode) {

            // An empty grantResults, as when the request is interrupted, falls to the denied
            // branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permiso concedido
                // After a grant the service is stopped and started again as a foreground service.
                stopService(new Intent(this, ServicioGPS.class));
                startForegroundService(new Intent(this, ServicioGPS.class));
            } else // permiso rechazado
                showPermissionDeniedDialog();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        adView.resume();
        // Created before bindGpsService so that onServiceConnected can pass it as replyTo.
        // Messages sent to it reach handleMessage on the main thread.
        replyMessenger = new Messenger(new Handler(this));
        // pendingReset is set by the routes result callback, so the reset runs here once after
        // returning from Rutas.
        if (pendingReset) {
            pendingReset = false;
            resetTrip();
        }

        // Preferences load before binding, so unitSystem is set before any reply is drawn.
        loadPreferences();
        bindGpsService();
        showWelcomeDialog();
        // Sets the button text from the last snapshot, overriding the label toggleRecording set
        // before the service replied.
        startButton.setText(tracker.recording ? R.string.stop_button : R.string.start_button);
    }

    /* CUANDO EL SISTEMA CREA LA CONEXION AL SERVICIO,
         RECUPERAMOS EL OBJ IBINDER Y LO UTILIZAMOS PARA
         COMUNICARNOS CON EL SERVICIO
    */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        // Wraps the binder. Until this runs, sendServiceMessage drops its messages.
        serviceMessenger = new Messenger(service);

        try {
            // Code 0 carries replyMessenger as replyTo, handing the service the messenger whose
            // messages land in handleMessage.
            Message message = Message.obtain(null, 0);
            message.replyTo = replyMessenger;
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            Toast.makeText(this, getResources().getString(R.string.send_message_error), Toast.LENGTH_LONG).show();
        }
    }

    //CUANDO EL SISTEMA DESCONECTA DEL SERVICIO
    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Android calls this only when the connection is lost, not on unbindService. Sends made
        // after it are dropped until the next connection.
        serviceMessenger = null;
    }

}
