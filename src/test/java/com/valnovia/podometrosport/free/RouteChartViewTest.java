/*
 * Feeds RouteChartView hand-written track files and inspects its private lists and scale through
 * reflection. load writes the text as file T in the activity's external files directory and calls
 * loadTrack on a view not yet laid out. The tests check which records reach mPointList,
 * mAltitudeList and mSpeedList. They also check that a parse error empties the view without
 * breaking draw, and how altitudeScale is chosen when altitudes go below zero.
 */
package com.valnovia.podometrosport.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** How RouteChartView reads a track file. */
@RunWith(RobolectricTestRunner.class)
public class RouteChartViewTest {

    /**
     * Writes the track under the name T, which must match the name passed to loadTrack.
     */
    private RouteChartView load(String track) throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getExternalFilesDir(null);
        Files.write(new File(dir, "T").toPath(), track.getBytes());
        RouteChartView view = new RouteChartView(activity, null);
        view.loadTrack(dir, "T", 0, 10, 500f);
        return view;
    }

    @Test
    public void skipsLeadingGapsAndMarkersAndHoldsAltitudeWhileStopped() throws Exception {
        RouteChartView view = load(",-1,-1,-1,-1,40.417088,-3.703122,0,0.0,40.0,-3.7,100,2.0,40.001,-3.7,105,0.0,"
                + "40.002,-3.7,108,0.0,40.003,-3.7,0,0.0,40.004,-3.7,110,3.0");
        // The gap record is skipped. Five entries reach mPointList, but only four altitudes and
        // speeds are kept.
        assertEquals(5, ((List<?>) ReflectionHelpers.getField(view, "mPointList")).size());
        // Where speed is zero the altitude does not follow the raw 108 or 0; it stays at 105.
        assertEquals(Arrays.asList(100f, 105f, 105f, 110f), ReflectionHelpers.getField(view, "mAltitudeList"));
        assertEquals(Arrays.asList(2f, 0f, 0f, 3f), ReflectionHelpers.getField(view, "mSpeedList"));
    }

    @Test
    public void unreadableTrackLoadsNothing() throws Exception {
        // abc in an altitude field makes the whole file fail: no points are kept and the
        // trackReadError toast is shown.
        RouteChartView view = load(",40.0,-3.7,100,2.0,40.001,-3.7,abc,1.0");
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(view, "mPointList")).size());
        assertTrue(ShadowToast.showedToast(view.getContext().getString(R.string.trackReadError)));
        // Drawing with no points must not throw; the test passes as long as this call returns.
        view.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void altitudesBelowZeroFitTheChart() throws Exception {
        // Altitudes run from -10 to 90, a span of 100 m, followed by eight more points at 40 m.
        StringBuilder track = new StringBuilder(",40.0,-3.7,-10,2.0,40.001,-3.7,90,2.0");
        for (int i = 2; i < 10; i++) {
            track.append(",40.00").append(i).append(",-3.7,40,2.0");
        }
        RouteChartView view = load(track.toString());
        // Measuring at 480 by 400 before draw fixes the chart bounds read below.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
        float top = ReflectionHelpers.getField(view, "chartTop");
        float bottom = ReflectionHelpers.getField(view, "chartBottom");
        float scale = ReflectionHelpers.getField(view, "altitudeScale");
        // The 100 m span is scaled to fill half the chart's height; for a chart 300 px tall,
        // altitudeScale would be 1.5 px per metre.
        assertEquals((bottom - top) / 2f, scale * 100f, 0.01f);
    }
}
