/*
 * Calls CalendarAdapter.onItemClicked directly on the evening of day 11 and checks how taps change
 * each day's stored status.
 */
package com.melleria.sefirathaomer.view.recyclerview.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melleria.sefirathaomer.FakeClock;
import com.melleria.sefirathaomer.model.Status;
import com.melleria.sefirathaomer.util.SettingsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    @BeforeClass
    public static void clock() throws Exception {
        FakeClock.set("2022-04-26 21:00:00");
    }

    @Test
    public void aTapCyclesTheStatusOfDaysUpToTodayAndIgnoresTheRest() {
        Context c = RuntimeEnvironment.getApplication();
        CalendarAdapter adapter = new CalendarAdapter(c);
        // Three taps on today's cell, 7 + 11, cycle SAID, MISSED and back to NOT_YET.
        for (Status next : new Status[]{Status.SAID, Status.MISSED, Status.NOT_YET}) {
            adapter.onItemClicked(7 + 11);
            assertEquals(next, SettingsUtil.getPrefsForDay(c, 11));
        }
        adapter.onItemClicked(7 + 1);
        assertEquals(Status.SAID, SettingsUtil.getPrefsForDay(c, 1));

        // Taps on positions 0 to 7, day 12 and day 49 (position 56) must add no preference entry,
        // and day 12 stays NOT_YET.
        int stored = SettingsUtil.getPrefs(c).getAll().size();
        for (int position = 0; position <= 7; position++)
            adapter.onItemClicked(position);
        adapter.onItemClicked(7 + 12);
        adapter.onItemClicked(7 + 49);
        assertEquals(stored, SettingsUtil.getPrefs(c).getAll().size());
        assertEquals(Status.NOT_YET, SettingsUtil.getPrefsForDay(c, 12));
    }
}
