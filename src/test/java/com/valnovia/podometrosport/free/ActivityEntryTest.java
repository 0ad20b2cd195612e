/*
 * Checks ActivityEntry's ordering, list label and CSV line by setting the static fields sortMode
 * and ServicioGPS.sistema, which every entry reads. Because those statics outlive a test, restore
 * sets both back to zero after each one. entry builds an entry whose average speed, top speed and
 * calories are always 9.5, 12.5 and 300, so only the name, distance, walking and running seconds
 * and date differ between cases.
 */
package com.valnovia.podometrosport.free;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** ActivityEntry's sort modes, labels and CSV line. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEntryTest {

    @After
    public void restore() {
        // Without this reset, a unit system or sort mode set by one test would leak into whichever
        // test runs next.
        ActivityEntry.sortMode = 0;
        ServicioGPS.sistema = 0;
    }

    private static ActivityEntry entry(String name, float distance, int walk, int run, long time) {
        ActivityEntry entry = new ActivityEntry();
        entry.name = name;
        entry.distance = distance;
        entry.duracionandando = walk;
        entry.duracioncorriendo = run;
        entry.date = new Date(time);
        entry.averageSpeed = 9.5f;
        entry.maxspeed = 12.5f;
        entry.calories = 300;
        return entry;
    }

    private static List<String> sorted(int mode, ActivityEntry... entries) {
        ActivityEntry.sortMode = mode;
        List<ActivityEntry> list = new ArrayList<>(Arrays.asList(entries));
        Collections.sort((List) list);
        // Only the names are collected, so each assertion checks just the resulting order.
        List<String> names = new ArrayList<>();
        for (ActivityEntry entry : list) {
            names.add(entry.name);
        }
        return names;
    }

    @Test
    public void sortModes() {
        ActivityEntry old = entry("old", 5000, 100, 3000, 1_000_000L);
        ActivityEntry recent = entry("Recent", 2000, 900, 0, 2_000_000L);
        // Mode 0 puts the later date first; modes 1 and 4 put "old", with 5000 m and 3100 s in
        // all, ahead of "Recent", with 2000 m and 900 s.
        assertEquals(Arrays.asList("Recent", "old"), sorted(0, old, recent));
        assertEquals(Arrays.asList("old", "Recent"), sorted(1, recent, old));
        assertEquals(Arrays.asList("old", "Recent"), sorted(4, recent, old));
        assertEquals(Arrays.asList("Recent", "old"), sorted(5, old, recent));
        assertEquals(Arrays.asList("Recent", "old"), sorted(8, old, recent));
        // Equal keys compare as equal, so the sort keeps their order.
        ActivityEntry twin = entry("twin", 5000, 100, 3000, 1_000_000L);
        // "twin" has the same fields as "old" apart from its name, so a stable sort must leave the
        // input order unchanged.
        assertEquals(Arrays.asList("old", "twin"), sorted(1, old, twin));
        assertEquals(0, twin.compareTo(old));
    }

    @Test
    public void labelsFollowModeAndUnits() {
        ActivityEntry run = entry("Run", 5000, 1800, 1925, 0L);
        ActivityEntry.sortMode = 1;
        // The time is walking plus running seconds: 1800 + 1925 = 3725 s, which is 01:02:05.
        assertEquals("   5.00 km\t\t\t   01:02:05", run.buildLabel());
        ServicioGPS.sistema = 3;
        // Under sistema 3 the same 5000 m is shown as 3.11 mi (5000 / 1609.344 ≈ 3.107).
        assertEquals("   3.11 mi\t\t\t   01:02:05", run.buildLabel());
        ActivityEntry.sortMode = 3;
        // Mode 3 leads with the stored top speed, 12.5, and only its unit follows the unit system.
        assertEquals("  12.5 mph    3.11 mi", run.buildLabel());
        ActivityEntry.sortMode = 8;
        assertEquals("Run", run.buildLabel());
    }

    @Test
    public void csvLine() {
        ActivityEntry run = entry("Run", 5000, 1800, 60, 0L);
        String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.getDefault()).format(new Date(0L));
        // The average speed of 9.5 does not appear in the line; after the leading empty field come
        // the name, 6, the distance, the top speed, the walking and running seconds, the formatted
        // date and the calories.
        assertEquals(",Run,6,5000.0,12.5,1800,60," + date + ",300.0", run.toCsv());
    }
}
