/*
 * Drives the Mapa activity on hand-written route files and checks what lands on the map. open
 * writes the text into the app's external files directory under the name R and starts Mapa with
 * extras that point at it. It then catches the GoogleMap through getMapAsync, so each test can
 * read the polylines and markers. Route text is a run of comma-led records of four values:
 * latitude, longitude, altitude and speed. The tests expect records of -1 and the leading records
 * at 40.417088 to stay off the line, and they cover smoothing, mile markers, parse errors and
 * export with no route.
 */
package com.valnovia.podometrosport.free;

import static com.valnovia.podometrosport.free.Launch.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** How Mapa reads a route file, smooths it and places its markers. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {

    /**
     * Kept after open so a test can reach the activity's own views, such as the drawer menu, and
     * its strings for toast checks.
     */
    private Mapa mapa;

    /** Opens the map on a route file, with the extras the main screen sends. */
    private GoogleMap open(String track, float distance, int units, int seconds) throws Exception {
        // Marks external storage as mounted before the directory is asked for, so the route file
        // can be written there and read back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The file name R must match the nombreArchivo extra passed below.
        Files.write(new File(dir, "R").toPath(), track.getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mapa.class).putExtra("nombreArchivo", "R")
                .putExtra("distancia", distance).putExtra("unidades", units).putExtra("tiempoTotal", seconds);
        // setup() takes the activity through create, start and resume before any map check.
        mapa = Robolectric.buildActivity(Mapa.class, intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // map[0] is set only once the getMapAsync callback has run, which is why idle(1) comes
        // before it is returned. The one-element array lets the lambda store the map.
        idle(1);
        return map[0];
    }

    private static double[] latitudes(GoogleMap map) {
        // Reads only the first polyline; every test that calls this expects exactly one.
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        double[] latitudes = new double[points.size()];
        for (int i = 0; i < latitudes.length; i++) {
            latitudes[i] = points.get(i).latitude;
        }
        return latitudes;
    }

    /**
     * Two gap records and two records at 40.417088,-3.703122 with zero altitude and speed come
     * first. Then come four real points 0.002 of latitude apart, the third at speed 0.5 only, and
     * a closing gap.
     */
    private static final String ROUTE = ",-1,-1,-1,-1,40.417088,-3.703122,0,0.0,40.417088,-3.703122,0,0.0,"
            + "40.0,-3.7,650,3.0,40.002,-3.7,650,3.0,40.004,-3.7,650,0.5,40.006,-3.7,650,3.0,-1,-1,-1,-1";

    @Test
    public void skipsLeadingGapsAndMarkerRecordsAndAveragesHalfway() throws Exception {
        // Unsmoothed, each drawn point after the first is the average of its raw point and the
        // previous drawn point: 40.0, then (40.0+40.002)/2 = 40.001, (40.001+40.004)/2 = 40.0025,
        // (40.0025+40.006)/2 = 40.00425.
        GoogleMap map = open(ROUTE, 600, 0, 1000);
        assertEquals(1, map.getPolylines().size());
        assertArrayEquals(new double[]{40.0, 40.001, 40.0025, 40.00425}, latitudes(map), 1e-9);
    }

    @Test
    public void smoothingHoldsSlowPointsAndRestoresTheLastOne() throws Exception {
        // commit() rather than apply(), so the Suavizar flag is stored before Mapa reads its
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Suavizar", true).commit();
        GoogleMap map = open(ROUTE, 1000, 0, 1000);
        double[] latitudes = latitudes(map);
        // With smoothing there are five points instead of four. The point at index 2, the slow 0.5
        // one, is held equal to the one before it, and the last point is put back at its raw
        // latitude 40.006.
        assertEquals(5, latitudes.length);
        assertEquals(latitudes[1], latitudes[2], 1e-9);
        assertEquals(40.006, latitudes[4], 1e-9);
    }

    @Test
    public void mileMarkersAndTheirToggle() throws Exception {
        StringBuilder track = new StringBuilder();
        // Twenty-one points 0.001 of latitude apart (about 111 m each, 2.2 km in all), enough to
        // pass one mile in units 3 but not two.
        for (int i = 0; i <= 20; i++) {
            track.append(",").append(40.0 + i * 0.001).append(",-3.7,650,3.0");
        }
        GoogleMap map = open(track.toString(), 2200, 3, 1000);
        // Three markers, the third with the km1 icon; hiding distance markers from the drawer
        // leaves the other two.
        assertEquals(3, map.getMarkers().size());
        assertEquals(R.drawable.km1, map.getMarkers().get(2).getIcon().getResourceId());
        ((NavigationView) mapa.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_km_markers, 0);
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void unreadableTrackDrawsNothing() throws Exception {
        // The second record's speed is abc, so parsing fails: no polyline is drawn and the
        // route_read_error toast is shown instead.
        GoogleMap map = open(",40.0,-3.7,650,3.0,40.001,-3.7,650,abc,40.002,-3.7,650,3.0", 300, 0, 100);
        assertEquals(0, map.getPolylines().size());
        assertTrue(ShadowToast.showedToast(mapa.getString(R.string.route_read_error)));
    }

    @Test
    public void exportWithoutRouteSaysSo() throws Exception {
        // An empty file with zero distance and time leaves Mapa with no route, so the KML export
        // only reports no_route.
        open("", 0, 0, 0);
        ((NavigationView) mapa.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_export_kml, 0);
        assertEquals(mapa.getString(R.string.no_route), ShadowToast.getTextOfLatestToast());
    }
}
