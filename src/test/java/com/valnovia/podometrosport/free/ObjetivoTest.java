/*
 * Checks the goal screen, Objetivo, on a fresh activity in each test. The hour and minute steppers
 * wrap at their ends. Leaving through onBackPressed saves the goals into default shared
 * preferences and into ServicioGPS's static fields. A distance typed in the chosen units is saved
 * as metres, and a goal whose input is empty is switched off.
 */
package com.valnovia.podometrosport.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The goal screen's wrap-around time buttons and its save rules. */
@RunWith(RobolectricTestRunner.class)
public class ObjetivoTest {

    /**
     * Reads a TextView's current text; the hour text carries its trailing colon.
     */
    private static String text(Objetivo goal, int id) {
        return ((TextView) goal.findViewById(id)).getText().toString();
    }

    @Test
    public void timeButtonsWrapAround() {
        Objetivo goal = Robolectric.buildActivity(Objetivo.class).setup().get();
        // From 00 the hour steps down to 09 and back up to 00, so hours cycle over 0 to 9, while
        // minutes cycle over 0 to 59.
        goal.findViewById(R.id.hoursDownButton).performClick();
        assertEquals("09:", text(goal, R.id.hoursText));
        goal.findViewById(R.id.hoursUpButton).performClick();
        assertEquals("00:", text(goal, R.id.hoursText));
        goal.findViewById(R.id.minutesDownButton).performClick();
        assertEquals("59", text(goal, R.id.minutesText));
        goal.findViewById(R.id.minutesUpButton).performClick();
        assertEquals("00", text(goal, R.id.minutesText));
    }

    @Test
    public void yardsSaveTypedMilesAsMetresAndEmptyGoalsSwitchOff() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // keyUnidades 2 makes the typed distance count in miles, as the expected value shows: 2 ×
        // 1609.344 = 3218.688 m.
        prefs.edit().putString("keyUnidades", "2").commit();
        Objetivo goal = Robolectric.buildActivity(Objetivo.class).setup().get();
        ((EditText) goal.findViewById(R.id.distanceInput)).setText("2");
        ((SwitchCompat) goal.findViewById(R.id.distanceSwitch)).setChecked(true);
        ((EditText) goal.findViewById(R.id.caloriesInput)).setText("");
        ((SwitchCompat) goal.findViewById(R.id.caloriesSwitch)).setChecked(true);
        // Saving happens on back press; both the stored string and the service's alert distance
        // are in metres.
        goal.onBackPressed();
        assertEquals(3218.688f, Float.parseFloat(prefs.getString("Distancia", "")), 0.01f);
        assertEquals(3218.688f, ServicioGPS.distanciaAviso, 0.01f);
        // The calories switch was on but its input empty, so both the stored state and
        // ServicioGPS.avisoCalorias end false.
        assertFalse(prefs.getBoolean("EstadoBotonCalorias", true));
        assertFalse(ServicioGPS.avisoCalorias);
    }
}
