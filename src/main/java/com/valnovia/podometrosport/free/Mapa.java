package com.valnovia.podometrosport.free;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;


import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Activity Mapa
 * Muestra en Google Maps la ruta guardada que se seleccione, centra el mapa en la zona de la ruta,
 * establece la vista 2D o 3D y el tipo de mapa (normal, terreno, satélite, híbrido),
 * guarda una imagen del mapa y exporta la ruta a KML o GPX.
 */

public class Mapa extends AppCompatActivity implements OnMapReadyCallback,
        OnMapsSdkInitializedCallback,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to 1 normal, 2 satellite, 3 terrain or 4 hybrid by the menu, and saved under "Vista".
     */
    private int viewMode;
    private GoogleMap googleMap;
    private LatLng currentPosition;
    /**
     * Controls the camera tilt: 50 degrees when true, 0 otherwise.
     */
    private boolean is3dView = false;
    /**
     * This is the kilometre-marker toggle; markers are drawn only while it is true.
     */
    private boolean showKmMarkers = true;

    private String routeFileName = "";      // Nombre archivo ruta
    private final List<LatLng> routePoints = new ArrayList<>(); // Puntos de la ruta para el mapa
    private final List<Integer> routeElevations = new ArrayList<>(); // Puntos altitud (en exportaciones)

    /**
     * Shared by the snapshot and the exports. The snapshot takes its name when it is requested.
     */
    private final StringBuilder exportFileName = new StringBuilder(); // Nombre del archivo a exportar

    private float routeDistance;        // Distancia de la ruta en metros
    private int distanceUnits;          // Unidades de distancia (menor que 2: km, resto: millas)
    private float smoothingThreshold;   // Valor suavizado calculado por la media velocidades
    private float averageSpeed;         // Velocidad media calculada como distancia / tiempo
    private boolean smoothingEnabled;
    private boolean hasRoute = false;

    private double lastLatitude;
    private double lastLongitude;

    private AdView adView;

    /**
     * Only overwritten by drawRoute for routes longer than 1000 m.
     */
    private int zoomLevel = 18;  // Nivel de acercamiento del mapa centrado en la vista ruta

    /**
     * Must match the check in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 6129;    // Código de la solicitud de permiso de escritura

    final ActivityResultLauncher<Intent> routeLauncher =  // Lanza la lista de rutas y recoge la elegida
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRouteResult);

    private void onRouteResult(ActivityResult result) {
        // Resultado al llamar el Activity para la lista de rutas
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // A RESULT_OK without an intent throws here.
            Objects.requireNonNull(data);
            // The chosen file name is read under the key "RESULTADO".
            String fileName = data.getStringExtra("RESULTADO");
            if (fileName != null) {
                routeFileName = fileName;
                // The ZIP must be unpacked before loadRoute reads the plain file.
                copyRouteFiles();       // Descomprime el archivo de ruta si existe su ZIP
                hasRoute = true;
                // The picked route replaces the one shown: its points, markers and distance.
                routePoints.clear();
                routeElevations.clear();
                googleMap.clear();
                routeDistance = data.getFloatExtra("distancia", 0);
                boolean isValidRoute = loadRoute(); // Carga la lista de puntos de ruta desde el archivo
                drawRoute(true);        // Dibuja la ruta y centra el mapa en el último punto
                // Markers are added only while the kilometre-marker toggle is on. Both operands
                // are evaluated.
                if (showKmMarkers & isValidRoute) markKilometers();
                showDistance();
            }
        }
    }

    private void showDistance() {
        // Muestra en un Toast la distancia recorrida
        if (routeDistance > 0) {
            String distanceText;
            // Values 0 and 1 mean kilometres. For example, 5000 m shows as 5.00 km or 3.11 mi,
            // with the decimal separator of the default locale.
            if (distanceUnits < 2) {        // Menor que 2: km, resto: millas
                distanceText = getResources().getString(R.string.distance_travelled)
                        + " " + String.format(Locale.getDefault(), "%.2f km", (routeDistance / 1000));
            } else {
                distanceText = getResources().getString(R.string.distance_travelled)
                        + " " + String.format(Locale.getDefault(), "%.2f mi", (routeDistance / 1609.344f));
            }
            Toast.makeText(this, distanceText, Toast.LENGTH_LONG).show();
        }
    }

    private void addLabelMarker(String text, LatLng location, float hue) {
        // Añade una etiqueta con el color indicado
        MarkerOptions markerOptions = new MarkerOptions()
                .title(text)
                .icon(BitmapDescriptorFactory.defaultMarker(hue))   // Color de la etiqueta
                .position(location);
        googleMap.addMarker(markerOptions);
    }

    /**
     * Entry k - 1 is the icon for kilometre (or mile) k, so valid values run from 1 to 99.
     */
    private final int[] markerIcons = new int[]{
            // Array con los iconos de los distintos kilómetros
            R.drawable.km1, R.drawable.km2, R.drawable.km3, R.drawable.km4, R.drawable.km5,
            R.drawable.km6, R.drawable.km7, R.drawable.km8, R.drawable.km9, R.drawable.km10,

            R.drawable.km11, R.drawable.km12, R.drawable.km13, R.drawable.km14, R.drawable.km15,
            R.drawable.km16, R.drawable.km17, R.drawable.km18, R.drawable.km19, R.drawable.km20,
            R.drawable.km21, R.drawable.km22, R.drawable.km23, R.drawable.km24, R.drawable.km25,
            R.drawable.km26, R.drawable.km27, R.drawable.km28, R.drawable.km29, R.drawable.km30,

            R.drawable.km31, R.drawable.km32, R.drawable.km33, R.drawable.km34, R.drawable.km35,
            R.drawable.km36, R.drawable.km37, R.drawable.km38, R.drawable.km39, R.drawable.km40,
            R.drawable.km41, R.drawable.km42, R.drawable.km43, R.drawable.km44, R.drawable.km45,
            R.drawable.km46, R.drawable.km47, R.drawable.km48, R.drawable.km49, R.drawable.km50,

            R.drawable.km51, R.drawable.km52, R.drawable.km53, R.drawable.km54, R.drawable.km55,
            R.drawable.km56, R.drawable.km57, R.drawable.km58, R.drawable.km59, R.drawable.km60,
            R.drawable.km61, R.drawable.km62, R.drawable.km63, R.drawable.km64, R.drawable.km65,
            R.drawable.km66, R.drawable.km67, R.drawable.km68, R.drawable.km69, R.drawable.km70,

            R.drawable.km71, R.drawable.km72, R.drawable.km73, R.drawable.km74, R.drawable.km75,
            R.drawable.km76, R.drawable.km77, R.drawable.km78, R.drawable.km79, R.drawable.km80,
            R.drawable.km81, R.drawable.km82, R.drawable.km83, R.drawable.km84, R.drawable.km85,
            R.drawable.km86, R.drawable.km87, R.drawable.km88, R.drawable.km89, R.drawable.km90,

            R.drawable.km91, R.drawable.km92, R.drawable.km93, R.drawable.km94, R.drawable.km95,
            R.drawable.km96, R.drawable.km97, R.drawable.km98, R.drawable.km99
    };

    /**
     * totalKm must be between 1 and markerIcons.length, or the array index fails.
     */
    private void addKilometerMarker(LatLng poiLatLng, int totalKm) {
        // Añade la imagen con el icono del kilómetro indicado
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(markerIcons[totalKm - 1]))
                .position(poiLatLng);
        googleMap.addMarker(markerOptions);
    }

    private void updateCamera() {
        // Establece la vista del mapa
        float tilt = 0;
        if (is3dView) tilt = 50;
        // Does nothing until both the map and a position exist; drawRoute sets currentPosition.
        if (currentPosition != null) {
            if (googleMap != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .target(currentPosition)  // Posicion del centro del mapa
                        .zoom(zoomLevel)        // Nivel de Zoom
                        .bearing(0)
                        .tilt(tilt)             // Ángulo de perspectiva
                        .build());           // Creando un objeto CameraPosition
                googleMap.animateCamera(cameraUpdate);
            }
        }
    }

    private void showPermissionDialog() {
        // Muestra un cuadro de diálogo para solicitar el permiso de escritura.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.permisos_requeridos)
                .setMessage(R.string.need_write_permission)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,  this::requestStoragePermission).create().show();
    }

    private boolean checkStoragePermission() {
        // Devuelve TRUE si tenemos permiso para escritura
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return true;
        // Below API 30 a missing permission opens the request dialog and returns false, so the
        // user has to repeat the action after granting it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();  // Solicita el permiso
            return false;
        }
        return true;
    }

    /**
     * Returns metres from the stored last point to the given point.
     */
    private float distanceToLastPoint(double latitude, double longitude) {
        // Calcula la distancia del punto con la latitud y la longitud a los que
        // estaba
        Location startPoint = new Location("A");
        Location endPoint = new Location("B");
        startPoint.setLatitude(latitude);
        startPoint.setLongitude(longitude);
        endPoint.setLatitude(lastLatitude);
        endPoint.setLongitude(lastLongitude);
        return endPoint.distanceTo(startPoint);
    }

    /**
     * Posts to the main looper so it can be called from the export threads; Toast needs a looper
     * thread.
     */
    public void showMessage(final Context c, final String text) {
        // Muestra información en un Toast
        new Handler(Looper.getMainLooper()).post(() -> showToast(c, text));
    }

    private void saveMapImage() {
        // Genera una instantánea y la guarda como imagen en disco
        if (checkStoragePermission() && googleMap != null) {
            // The file name is taken now, before an export can reuse exportFileName, and the image
            // is saved in Downloads at JPEG quality 100.
            final String imageName = exportFileName.toString();
            GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                Bitmap bitmap;

                @Override
                public void onSnapshotReady(@Nullable Bitmap snapshot) {
                    bitmap = snapshot;
                    FileOutputStream fout = null;
                    if (bitmap == null) {
                        Toast.makeText(getBaseContext(), getString(R.string.export_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        String fileName = File.separator + Environment.DIRECTORY_DOWNLOADS +
                                File.separator + imageName;
                        fout = new FileOutputStream(Environment.getExternalStorageDirectory() + fileName);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        Toast.makeText(getBaseContext(), getString(R.string.file_saved), Toast.LENGTH_SHORT).show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), getString(R.string.export_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    try {
                        fout.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Cuando el mapa termina de cargarse se toma la instantánea
            GoogleMap.OnMapLoadedCallback mapLoadedCallback = () -> takeSnapshot(callback);
            // The snapshot is requested only through this callback, not straight away.
            googleMap.setOnMapLoadedCallback(mapLoadedCallback);
        }
    }

    private boolean loadRoute() {
        // Lee los puntos de ruta del fichero a la lista para dibujar la ruta
        String pointsLine = FileUtils.readFirstLine(getExternalFilesDir(null), routeFileName);
        if (pointsLine.equals("")) {
            return false;
        } else {
            String[] stringPoints = pointsLine.split(",");
            int totalFields = stringPoints.length;
            // Field 0 is skipped and points come in 4-field records: latitude, longitude,
            // altitude, speed. maxField drops any incomplete record at the end. For example, 11
            // fields give maxField 9: records at fields 1-4 and 5-8 are read, and fields 9-10 are
            // ignored.
            int idx = 1;
            // Se ignoran los campos finales que no completan un registro de 4 valores
            int maxField = totalFields - (totalFields - 1) % 4;  // Obtiene número de elementos

            if (idx >= maxField) return false;    // Si no hay puntos en el fichero

            // Leading "-1" fields are skipped one field at a time, not one record at a time. If
            // nothing but "-1" remains, an error toast is shown and no route is loaded.
            while (stringPoints[idx].equals("-1")) {
                idx++;          // Se salta los registros -1 del principio
                if (idx >= maxField) {
                    Toast.makeText(this,
                            getResources().getString(R.string.route_read_error),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // countMarkerRecords returns a field count, always a multiple of 4, so idx stays on a
            // record boundary.
            idx += countMarkerRecords(stringPoints, idx, maxField);
            if (idx + 1 >= maxField) return false;

            // The first real point seeds the running average before the loop starts.
            double prevLatitude = Double.parseDouble(stringPoints[idx]);
            double prevLongitude = Double.parseDouble(stringPoints[idx + 1]);
            // The threshold only changes when smoothing is enabled; otherwise it keeps its last
            // value, which is 0 at first. For example, an average speed of 0.8 gives a threshold
            // of 0.3, and any average above 1 gives 1.0.
            if (smoothingEnabled) {
                // Si está activado el suavizado de la ruta
                if (averageSpeed <= 1) smoothingThreshold = averageSpeed - 0.5f;
                else smoothingThreshold = 1.0f;
            }

            int prevAltitude = 0;
            // With the state at 1, the first point is drawn as read. After a -1 point the state is
            // 2: the next valid point becomes the averaging base, the one after is drawn as read,
            // and averaging resumes from the third.
            int smoothState = 1;    // Vale 2 tras un punto -1 y se decrementa en cada punto válido
            boolean initAltitude = true;

            while (idx < maxField) {
                if ((idx + 3) >= maxField) break;
                try {
                    double latitude = Double.parseDouble(stringPoints[idx]);
                    double longitude = Double.parseDouble(stringPoints[idx + 1]);
                    int altitude = (int) Float.parseFloat(stringPoints[idx + 2]);
                    float pointSpeed = Float.parseFloat(stringPoints[idx + 3]);

                    // Halfway averaging runs whether or not smoothing is enabled. A point slower
                    // than the threshold is first snapped to the previous position, so the route
                    // does not creep while stopped. For example, a previous latitude of 40.000 and
                    // a new one of 40.002 are drawn as 40.001, which becomes the new base.
                    if (pointSpeed != -1 && smoothState == 0) {
                        if (pointSpeed <= smoothingThreshold && prevLatitude != -1) {
                            longitude = prevLongitude;
                            latitude = prevLatitude;
                        }
                        prevLongitude = (longitude + prevLongitude) / 2;
                        longitude = prevLongitude;
                        prevLatitude = (latitude + prevLatitude) / 2;
                        latitude = prevLatitude;
                    }
                    if (pointSpeed != -1) {
                        if (smoothState > 0) smoothState--;
                        if (smoothState == 1) {
                            prevLatitude = latitude;
                            prevLongitude = longitude;
                        }
                    } else {
                        smoothState = 2;   // Velocidad -1: se reinicia el suavizado
                    }
                    routePoints.add(new LatLng(latitude, longitude));

                    // A point with zero altitude and zero speed gets no elevation, so
                    // routeElevations can be shorter than routePoints. During a run of zero-speed
                    // points, the altitude of the first one is repeated.
                    if ((altitude != 0) || (pointSpeed != 0)) {
                        // Altitudes para la exportación
                        if (pointSpeed == 0) {
                            if (initAltitude) {
                                initAltitude = false;
                                prevAltitude = altitude;
                            }
                            routeElevations.add(prevAltitude);
                        } else {
                            routeElevations.add(altitude);
                            initAltitude = true;
                        }
                    }
                    idx += 4;
                    continue;
                } catch (NumberFormatException e) {
                    // A bad number discards everything read so far, but loadRoute still returns
                    // true with empty lists.
                    routePoints.clear();
                    routeElevations.clear();
                    Toast.makeText(this,
                            getResources().getString(R.string.route_read_error),
                            Toast.LENGTH_LONG).show();
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    // Por si registros erroneos en el fichero.
                }
                // Reached only after a caught exception; after a bad index, the points read before
                // it are kept.
                break;
            }
            // The field at length - 8 is one record before the last complete record when nothing
            // trails.
            if (smoothingEnabled) {
                // Se sustituye el último punto por el registro leído del final del fichero
                // y se cierra el segmento
                int lastSegment = stringPoints.length - 8;
                if (lastSegment > 0 && routePoints.size() > 0) {
                    prevLatitude = Double.parseDouble(stringPoints[lastSegment]);
                    prevLongitude = Double.parseDouble(stringPoints[lastSegment + 1]);
                    routePoints.remove(routePoints.size() - 1);
                    routePoints.add(new LatLng(prevLatitude, prevLongitude));
                    // Appending the separator here means that drawRoute overwrites this marker as
                    // the last element, not the restored point.
                    routePoints.add(new LatLng(-1, -1));
                }
            }
            return true;
        }
    }

    private boolean checkPlayServices() {
        // Verificar las APK Google Services
        int status;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // 0 means the services are available. If the problem can be resolved, a dialog is shown
        // with request code 1001, and the map is not loaded.
        if (status != 0) {    // 0: servicios disponibles
            if (googleApiAvailability.isUserResolvableError(status)) {
                Dialog dialog = googleApiAvailability.getErrorDialog(this,
                        status, 1001);
                Objects.requireNonNull(dialog);
                dialog.show();
            }
            return false;
        }
        return true;
    }

    private void copyRouteFiles() {
        // Descomprime el fichero de la ruta si existe su ZIP
        if (FileUtils.fileExists(getExternalFilesDir(null), routeFileName + ".zip")) {
            ZipUtils zipUtils = new ZipUtils();
            try {
                zipUtils.unzipFile(getExternalFilesDir(null), routeFileName + ".zip");
            } catch (IOException e) {
                Toast.makeText(getBaseContext(), getString(R.string.unzip_error), Toast.LENGTH_LONG).show();
                // Removes any partly unpacked file after an unzip failure.
                FileUtils.deleteFile(getExternalFilesDir(null), routeFileName);
            }
            File datFile = new File(getExternalFilesDir(null), routeFileName);
            // A missing file has length 0, so a failed unzip also lands here and removes all three
            // route files.
            if (datFile.length() < 13) {
                // Si el fichero descomprimido es demasiado pequeño se eliminan los ficheros de la ruta
                FileUtils.deleteFile(getExternalFilesDir(null), routeFileName);
                FileUtils.deleteFile(getExternalFilesDir(null), routeFileName + ".zip");
                FileUtils.deleteFile(getExternalFilesDir(null), routeFileName + ".2");
            }
        }
    }

    private void drawRoute(boolean flyTo) {
        // Dibuja los segmentos de ruta utilizando la lista de puntos actual routePoints
        // Si flyTo es true, además mueve la cámara a la ruta
        int lastRoutePoint = routePoints.size() - 2;

        // At least three points are needed. The last slot becomes the separator, so size - 2 is
        // the last real point. Calling this again is harmless for the list, since the last element
        // is already the separator.
        if (lastRoutePoint > 0) {
            int lastPointIndex = routePoints.size() - 1;
            routePoints.set(lastPointIndex, new LatLng(-1.0, -1.0));
            // Se sustituye el último punto de la ruta por un (-1,-1),
            // que se usará como parada entre segmentos
            currentPosition = routePoints.get(lastRoutePoint);
        } else {
            currentPosition = new LatLng(ServicioGPS.latitudAnterior, ServicioGPS.longitudAnterior);
            // No hay ruta, se toma la última posición del servicio GPS
        }
        // The distance comes from the launching intent, not from the loaded points. At 1000 m or
        // less the previous zoomLevel is kept, which is 18 at first. For example, an 8 km route
        // gets zoom 12.
        if (routeDistance > 2_400_000)
            zoomLevel = 3;       // Si la ruta tiene más de 2400 km, alejamos mucho
        else if (routeDistance > 1_200_000)
            zoomLevel = 6;
        else if (routeDistance > 640_000)
            zoomLevel = 7;
        else if (routeDistance > 320_000)
            zoomLevel = 8;
        else if (routeDistance > 160_000)
            zoomLevel = 9;
        else if (routeDistance > 60_000)
            zoomLevel = 10;
        else if (routeDistance > 12_000)
            zoomLevel = 11;
        else if (routeDistance > 7_000)
            zoomLevel = 12;
        else if (routeDistance > 5_000)
            zoomLevel = 14;
        else if (routeDistance > 2_000)
            zoomLevel = 15;
        else if (routeDistance > 1_000)
            zoomLevel = 16;

        // The camera moves before the early return, so it is centred even when there are no
        // segments.
        if (flyTo)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, zoomLevel));

        // Establecer grosor línea segmentos según densidad de pantalla
        float pixelsDensity = getResources().getDisplayMetrics().density;
        float lineWidth;

        if (pixelsDensity > 2.5f) {
            lineWidth = 16;
        } else if (pixelsDensity > 2.0f) {
            lineWidth = 14;
        } else if (pixelsDensity > 1.5f) {
            lineWidth = 10;
        } else {
            lineWidth = 7;
        }

        // Obtener los índices en los que se almacenan los puntos de cambio de segmento (-1,-1)
        // Dibujar las rutas con diferente color segmento
        if (lastRoutePoint <= 0) return;
        List<Integer> startPoints = new ArrayList<>();
        int[] polyLinesColor = {
                Color.argb(0xFF, 0x99, 0xC1, 0xF1),    // azul
                Color.argb(0xFF, 0x8F, 0xF0, 0xA4),    // verde
                Color.argb(0xFF, 0xF9, 0xF0, 0x6B),    // amarillo
                Color.argb(0xFF, 0xFF, 0xBE, 0x6F),    // naranja
                Color.argb(0xFF, 0xDC, 0x8A, 0xDD),    // morado
                Color.argb(0xFF, 0xCD, 0xAB, 0x8F)     // marron
        };

        // Segments are split on latitude -1 alone.
        for (int i = 0; i < routePoints.size(); i++) {
            if (routePoints.get(i).latitude == -1) {
                startPoints.add(i);
            }
        }
        int sequence = 1, color = 0, startSegment = 0;
        try {
            for (int i = 0; i < startPoints.size(); i++) {
                // subList is a view of routePoints, so the list must not change while segments are
                // being drawn.
                List<LatLng> segmentToDraw = routePoints.subList(startSegment, startPoints.get(i));
                // Back-to-back separators give an empty segment, which is skipped without using up
                // a colour or a sequence number.
                if (segmentToDraw.size() == 0) {
                    startSegment = startPoints.get(i) + 1;
                    continue;
                }
                PolylineOptions polylineOptions =
                        new PolylineOptions()
                                .addAll(segmentToDraw)
                                .width(lineWidth)
                                .color(polyLinesColor[color])
                                .geodesic(false);
                googleMap.addPolyline(polylineOptions);

                // Añadir abanderados de salida y de fin de segmento
                addLabelMarker(getResources().getString(R.string.segment_start) + " " + sequence,
                        segmentToDraw.get(0), 60.0f);    // amarillo

                int lastPoint = segmentToDraw.size() - 1;
                addLabelMarker(getResources().getString(R.string.segment_end) + " " + sequence,
                        segmentToDraw.get(lastPoint),
                        0.0f);                           // rojo

                startSegment = startPoints.get(i) + 1;
                sequence++;
                color++;
                // Colours cycle through the six entries; the seventh segment is blue again.
                if (color > 5) color = 0;
            }
        } catch (IndexOutOfBoundsException ignored) {
            Toast.makeText(this,
                    getResources().getString(R.string.route_read_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    private boolean exportGpx() {
        // Recorre la ruta para crear un archivo GPX por segmento a partir de los puntos
        int i = 0;
        int fileSequence = 1;
        boolean result = false;
        StringBuilder gpxContent = gpxHeader();
        // exportFileName ends up as a comma-terminated list of every file written.
        exportFileName.setLength(0);
        int maxElevations = routeElevations.size();

        for (LatLng point : routePoints) {
            double latitude = point.latitude;
            double longitude = point.longitude;

            // Each (-1,-1) point closes the current track and writes one file. Points after the
            // last separator are never written; drawRoute always leaves a separator at the end.
            if (latitude == -1 && longitude == -1) {
                // Marca el final del segmento
                gpxContent.append("  </trkseg>\n");
                gpxContent.append(" </trk>\n</gpx>");
                String gpxFilename;
                // The first file is routeFileName.gpx, then routeFileName2.gpx, routeFileName3.gpx
                // and so on.
                if (fileSequence > 1) gpxFilename = routeFileName + fileSequence + ".gpx";
                else gpxFilename = routeFileName + ".gpx";

                exportFileName.append(gpxFilename).append(",");
                // result reflects only the last file written.
                result = FileUtils.writeFile(
                        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS),
                        gpxFilename,
                        gpxContent.toString(),
                        false);
                fileSequence++;

                gpxContent = gpxHeader();
                // i advances on separators too, so it stays in step with the position in
                // routePoints.
                i++;
                continue;
            }
            // Export stops once the elevations run out, so trailing points without an elevation
            // are not written.
            if (i >= maxElevations) break;

            gpxContent.append("   <trkpt lat=\"");
            gpxContent.append(latitude);
            gpxContent.append("\" lon=\"");
            gpxContent.append(longitude);
            gpxContent.append("\">\n");

            gpxContent.append("\t<ele>");
            gpxContent.append(routeElevations.get(i));
            gpxContent.append("</ele>\n");

            gpxContent.append("   </trkpt>\n");

            i++;
        }
        return result;
    }

    private boolean exportKml() {
        // Recorre la ruta para crear un archivo KML por segmento a partir de los puntos
        int i = 0;
        int fileSequence = 1;
        boolean result = false;
        StringBuilder kmlContent = kmlHeader();
        exportFileName.setLength(0);
        int maxElevations = routeElevations.size();

        for (LatLng point : routePoints) {
            double latitude = point.latitude;
            double longitude = point.longitude;

            if (latitude == -1 && longitude == -1) {
                // Marca el final del segmento
                kmlContent.append("</coordinates>\n");
                kmlContent.append("</LineString>\n");
                kmlContent.append("</Placemark>\n");
                kmlContent.append("</Folder>\n");
                kmlContent.append("</kml>");
                String kmlFilename;
                // Same naming as GPX: routeFileName.kml, then routeFileName2.kml and so on.
                if (fileSequence > 1) kmlFilename = routeFileName + fileSequence + ".kml";
                else kmlFilename = routeFileName + ".kml";

                exportFileName.append(kmlFilename).append(",");
                result = FileUtils.writeFile(
                        new File(Environment.getExternalStorageDirectory(),
                                Environment.DIRECTORY_DOWNLOADS),
                        kmlFilename,
                        kmlContent.toString(),
                        false);
                fileSequence++;

                kmlContent = kmlHeader();
                i++;
                continue;
            }
            // Export stops once the elevations run out, as in exportGpx.
            if (i >= maxElevations) break;

            // Las coordenadas KML van en el orden lon,lat,alt
            kmlContent.append(longitude);
            kmlContent.append(",");
            kmlContent.append(latitude);
            kmlContent.append(",");
            kmlContent.append(routeElevations.get(i));
            kmlContent.append("\n");

            i++;
        }
        return result;
    }

    private void markKilometers() {
        /* Genera en el mapa los marcadores de cada kilómetro (o milla)
           a partir de los puntos de la ruta.
         */

        int maxPoints = routePoints.size();
        if (maxPoints == 0) return;
        int idx = 0;
        boolean resume = true;
        LatLng routePoint;

        // Leading separators are skipped. If every point is a separator, no markers are placed.
        while (resume) {
            routePoint = routePoints.get(idx);
            lastLatitude = routePoint.latitude;
            lastLongitude = routePoint.longitude;

            if (routePoint.latitude != -1) resume = false;
            else if (idx + 1 < maxPoints) idx++;
            else return;
        }
        int nextKilometer = 1;
        float requiredDistance, measuredDistance = 0;

        // Marker k goes on the first point whose total distance strictly exceeds k × 999.9 m (or k
        // × 1609.34 m).
        if (distanceUnits < 2) requiredDistance = 999.9f;
        else requiredDistance = 1609.34f;

        for (int i = idx + 1; i < maxPoints; i++) {
            routePoint = routePoints.get(i);
            double latitude = routePoint.latitude;
            double longitude = routePoint.longitude;
            // Separators are skipped, but lastLatitude and lastLongitude are not reset. The gap
            // between two segments therefore counts towards the distance.
            if (latitude != -1) {
                measuredDistance += distanceToLastPoint(latitude, longitude);
                lastLatitude = latitude;
                lastLongitude = longitude;
                // At most one marker is placed per point. A single step that crosses two
                // thresholds places only the lower one, and the next one follows at the next
                // point.
                if (measuredDistance > (nextKilometer * requiredDistance)) {
                    // There are only 99 icons. Beyond that the counter keeps counting but no
                    // marker is drawn.
                    if (nextKilometer <= this.markerIcons.length) {
                        addKilometerMarker(new LatLng(latitude, longitude), nextKilometer);
                    }
                    nextKilometer++;
                }
            }
        }
    }

    private static void showToast(Context c, String message) {
        Toast.makeText(c, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Manejador de eventos en la barra de navegación
        int itemId = item.getItemId();
        if (itemId == R.id.nav_routes) {
            Intent i = new Intent(getBaseContext(), Rutas.class);
            i.putExtra("nombreArchivo", "");
            routeLauncher.launch(i);

        } else if (itemId == R.id.nav_map_normal) {
            if (googleMap != null) {
                viewMode = GoogleMap.MAP_TYPE_NORMAL;
                googleMap.setMapType(viewMode);
            }
        } else if (itemId == R.id.nav_map_hybrid) {
            if (googleMap != null) {
                viewMode = GoogleMap.MAP_TYPE_HYBRID;
                googleMap.setMapType(viewMode);
            }
        } else if (itemId == R.id.nav_map_satellite) {
            if (googleMap != null) {
                viewMode = GoogleMap.MAP_TYPE_SATELLITE;
                googleMap.setMapType(viewMode);
            }
        } else if (itemId == R.id.nav_map_terrain) {
            if (googleMap != null) {
                viewMode = GoogleMap.MAP_TYPE_TERRAIN;
                googleMap.setMapType(viewMode);
            }
        } else if (itemId == R.id.nav_3d_view) {
            is3dView = !is3dView;
            updateCamera();

        } else if (itemId == R.id.nav_km_markers) {
            // With no points loaded, the toggle is left unchanged.
            if (routePoints.size() != 0) {
                showKmMarkers = !showKmMarkers;
                if (showKmMarkers) {
                    markKilometers();
                } else {
                    // The route is then redrawn without moving the camera and without markers.
                    googleMap.clear();
                    drawRoute(false);
                }
            } else {
                showToast(this, getString(R.string.no_route));
            }
        } else if (itemId == R.id.nav_snapshot) {
            // Nombre de la imagen a partir de la fecha y hora actuales
            Calendar calendar = Calendar.getInstance();
            final String formattedDate = DateFormat.getDateTimeInstance().format(calendar.getTime());

            // Slashes and colons are replaced because a slash is a path separator; spaces and
            // commas are kept.
            exportFileName.setLength(0);
            exportFileName.append(formattedDate.replaceAll("[/:]", "-")).append(".jpg");

            saveMapImage();

        } else if (itemId == R.id.nav_export_gpx) {
            // Exportar al formato GPX
            if (routeDistance > 0 || hasRoute) {    // Si hay ruta montada
                // Export needs a route, either from the intent distance or from a choice in the
                // route list.
                if (checkStoragePermission()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(R.layout.dialog_export_gpx);
                    builder.setCancelable(false);

                    Dialog dialog = builder.create();

                    dialog.show();

                    // Files are written off the main thread; the dialog cannot be cancelled, so it
                    // stays up until the export finishes.
                    Thread threadExport = new Thread(() -> exportGpxAndDismiss(dialog));
                    threadExport.start();
                }
            } else {
                String message = getResources().getString(R.string.no_route);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }

        } else if (itemId == R.id.nav_export_kml) {
            // Exportar al formato KML
            if (routeDistance > 0 || hasRoute) {
                if (checkStoragePermission()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(R.layout.dialog_export_kml);
                    builder.setCancelable(false);

                    Dialog dialog = builder.create();

                    dialog.show();

                    Thread threadExport = new Thread(() -> exportKmlAndDismiss(dialog));
                    threadExport.start();
                }
            } else {
                String message = getResources().getString(R.string.no_route);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Informa de la versión del renderizador de mapas
        switch (renderer) {
            case LATEST:
                Log.d("MiDebug", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MiDebug", "The legacy version of the renderer is used.");
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Listener para el objeto GoogleMap
        this.googleMap = googleMap;
        googleMap.setMapType(viewMode);
        // Either fine or coarse location permission is enough for the location layer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            String message = getResources().getString(R.string.location_permission_denied);
            Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        } else googleMap.setMyLocationEnabled(true);   // Capa de mi ubicación, solo con permiso de localización
        // Controles de la interfaz del mapa
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);

        // Uses the viewMode and smoothingEnabled values current at this point; both are set in
        // onResume.
        boolean hayRuta = loadRoute();  // Leer puntos del fichero a la lista.
        drawRoute(true); // Dibujar la ruta y centrar el mapa en el último punto
        if (hayRuta) markKilometers();
        updateCamera();
    }

    @Override
    public void onBackPressed() {
        // Para interceptar desde el evento presionar tecla back
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapsInitializer.initialize(
                this.getApplicationContext(),
                MapsInitializer.Renderer.LATEST,
                this);

        // Para ocultar barra de notificaciones si el celular es pequeño.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screens 480 pixels tall or less are switched to full screen.
        if (metrics.heightPixels <= 480) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_mapa);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open, // Resource id abrir barra navegación
                R.string.navigation_drawer_close  // Resource id para cerrar barra de navegación
        );
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Datos de la ruta recibidos en el Intent
        routeDistance = getIntent().getFloatExtra("distancia", 0);
        distanceUnits = getIntent().getIntExtra("unidades", 0);
        // May be null if the extra is missing.
        routeFileName = getIntent().getStringExtra("nombreArchivo");
        int totalTime = getIntent().getIntExtra("tiempoTotal", 0);
        // Float division: a zero time gives Infinity, or NaN for zero distance, instead of
        // throwing. Either way the smoothing threshold becomes 1.0.
        averageSpeed = routeDistance / totalTime;
        showDistance();

        adView = findViewById(R.id.ad_view);  // Muestra publicidad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (checkPlayServices()) {
            SupportMapFragment fragment = (SupportMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.map);
            if (fragment != null) {
                fragment.getMapAsync(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keys and types must match those read in onResume.
        SharedPreferences.Editor editorPrefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editorPrefs.putInt("Vista", viewMode);
        editorPrefs.putBoolean("Vista3D", is3dView);
        editorPrefs.apply();
        adView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Manejo de solicitudes de permisos si se han denegado.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the write request made by requestStoragePermission is handled; a denial offers the
        // app settings.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("MiDebug", "Permiso escritura ok");
            } else showPermissionDeniedDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        // Defaults: no smoothing, normal map (1) and 2D view.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        smoothingEnabled = prefs.getBoolean("Suavizar", false);
        viewMode = prefs.getInt("Vista", GoogleMap.MAP_TYPE_NORMAL);
        is3dView = prefs.getBoolean("Vista3D", false);
    }

    private void showPermissionDeniedDialog() {
        // Diálogo informativo que se muestra si se ha denegado el permiso
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.permisos_requeridos))
                .setMessage(getString(R.string.need_write_permission))
                .setPositiveButton(getResources().getString(R.string.settings), this::openAppSettings).create().show();
    }

    /**
     * The search moves in steps of 4 from idx. If no match turns up before idx passes 12, it
     * stops. After one match it counts the adjacent matches and stops at the first other value.
     * For example, matches at fields 1 and 5 return 8, so reading starts at field 9.
     */
    private int countMarkerRecords(String[] stringPoints, int idx, int maxPoints) {
        // Cuenta los campos de los registros de marcador que se saltan al principio
        int found = 0;
        // The match is an exact string comparison, so a value written with different digits is not
        // recognised.
        String markerEndLatitude = "40.417088"; // Latitud de los registros de marcador
        while (idx < maxPoints) {
            if (stringPoints[idx].equals(markerEndLatitude)) {
                found++;
            } else if (found > 0) {
                break;
            }
            if (found == 0) {    // Si no hay markers al principio no se sigue buscando
                if (idx > 12) {
                    break;
                }
            }
            idx += 4;
        }
        return found * 4;
    }

    private StringBuilder gpxHeader() {
        // Prepara la cabecera del GPX para la exportación con latitud, longitud y altitud
        return new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n\n")
                .append("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"byHand\" version=\"1.1\" \n")
                .append("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n")
                .append("\txsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">")
                .append("\n\n <trk>\n  <trkseg>\n");
    }

    /**
     * KML colours are aabbggrr, so ff0000FF is opaque red.
     */
    private StringBuilder kmlHeader() {
        // Prepara la cabecera del KML para la exportación
        return new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n")
                .append("<Folder>\n")
                .append("<Placemark>\n")
                .append("<Style><LineStyle><color>ff0000FF</color><width>4</width></LineStyle></Style>\n")
                .append("<LineString>\n")
                .append("<altitudeMode>clampToGround</altitudeMode>\n")
                .append("<coordinates>\n");
    }

    private void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        // Genera un snapshot del mapa como imagen en forma de mapa de bits en Callback
        googleMap.snapshot(callback);
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Abre las configuraciones del sistema para esta app
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void exportGpxAndDismiss(Dialog dialog) {
        // Genera el archivo exportado y cierra el Diálogo
        boolean result = exportGpx();
        // Dismiss is skipped when the activity is finishing or the dialog is already closed.
        if (dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
        int message;
        if (result) message = R.string.file_saved;
        else message = R.string.export_error;
        // The message is posted to the main thread, since this runs on the worker thread.
        showMessage(getBaseContext(), getString(message));
    }

    private void exportKmlAndDismiss(Dialog dialog) {
        // Genera el archivo exportado y cierra el Diálogo
        boolean result = exportKml();
        if (dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
        int message;
        if (result) message = R.string.file_saved;
        else message = R.string.export_error;
        showMessage(getBaseContext(), getString(message));
    }

    private void requestStoragePermission(DialogInterface dialog, int which) {
        // Solicitar permiso escritura implícito
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionRequestCode);
    }
}
