/*
 * Checks that the bar-chart screen sums activity summaries into its day, month and year arrays.
 * summary writes a name.2 file holding one comma-separated line whose date is offset from now by a
 * Calendar field and amount, in the same date pattern that ActivityEntry's CSV uses. Each test
 * then launches GraficoBarras and reads its private total arrays by reflection. With sistema 0,
 * distances are in metres and the totals in kilometres.
 */
package com.valnovia.podometrosport.free;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** GraficoBarras' day, month and year totals, also when they reach into earlier years. */
@RunWith(RobolectricTestRunner.class)
public class GraficoBarrasTest {

    static void summary(String name, int metres, int field, int amount) throws Exception {
        Calendar date = Calendar.getInstance();
        // The date is relative to the current clock, so each summary falls into the same bucket
        // whenever the test runs.
        date.add(field, amount);
        String text = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault()).format(date.getTime());
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        Files.write(new File(dir, name + ".2").toPath(), ("6," + metres + ",10,100,0," + text + ",50").getBytes());
    }

    @Test
    public void totalsByDayMonthAndYear() throws Exception {
        ServicioGPS.sistema = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        summary("week", 1000, Calendar.DAY_OF_YEAR, -6);
        summary("half-year", 2000, Calendar.MONTH, -6);
        summary("years", 4000, Calendar.YEAR, -2);
        GraficoBarras chart = Robolectric.buildActivity(GraficoBarras.class).setup().get();
        float[] days = ReflectionHelpers.getField(chart, "dayTotals");
        float[] months = ReflectionHelpers.getField(chart, "monthTotals");
        float[] years = ReflectionHelpers.getField(chart, "yearTotals");
        // The activity from six days ago shows as 1 km in slot 0, so the seven day slots run from
        // oldest to today.
        assertEquals(1f, days[0], 0f);
        assertEquals(2f, months[0], 0f);
        // Every summary counts once in the year totals: 1 + 2 + 4 = 7 km, whether the
        // six-month-old activity fell in this year or the previous one.
        assertEquals(4f, years[4], 0f);
        float sum = 0;
        for (float year : years) {
            sum += year;
        }
        assertEquals(7f, sum, 0f);
    }

    @Test
    public void emptyCacheCountsEachActivityOnce() throws Exception {
        ServicioGPS.sistema = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        summary("today", 1000, Calendar.DAY_OF_YEAR, 0);
        // An empty cache file must not hide the summary or count it twice: today's 1000 m shows as
        // exactly 1 km in the last day slot.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "cache").createNewFile();
        GraficoBarras chart = Robolectric.buildActivity(GraficoBarras.class).setup().get();
        float[] days = ReflectionHelpers.getField(chart, "dayTotals");
        assertEquals(1f, days[6], 0f);
    }
}
