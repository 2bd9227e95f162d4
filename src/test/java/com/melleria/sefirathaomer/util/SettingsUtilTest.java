/*
 * Checks SettingsUtil against Robolectric's application context: reminder times worked out from
 * the stored notification option and location, the notification alarm picked for a faked clock,
 * and the per-day status store. Preferences are written with commit, so the next read sees them at
 * once. The alarm checks read back from the alarm manager shadow whatever the last scheduling call
 * left pending.
 */
package com.melleria.sefirathaomer.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import com.melleria.sefirathaomer.FakeClock;
import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.model.Status;
import com.melleria.sefirathaomer.notification.NotificationAlarmReceiver;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String at(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    /**
     * Stores both reminder preferences and formats the reminder time for day 11, which does not
     * depend on the fake clock. A null custom value removes that key.
     */
    private String reminderAt(String notificationTime, String custom) {
        SettingsUtil.getPrefs(ctx).edit().putString(ctx.getString(R.string.notification_time_settings), notificationTime)
                .putString(ctx.getString(R.string.notification_time_settings_string), custom).commit();
        return at(SettingsUtil.getRegularNotTime(new OmerDay(11), ctx).getTimeInMillis());
    }

    @Test
    public void reminderTimeAfterNightfallOrAtCustomTime() {
        SettingsUtil.getPrefs(ctx).edit().putString(ctx.getString(R.string.location_settings), "TEL_AVIV").commit();
        // The 20 and 60 minute options give 20:04 and 20:44, both counted from the same 19:44
        // base. ATOUTOFSTARS gives 19:49, five minutes after that base.
        assertEquals("2022-04-26 19:49", reminderAt("ATOUTOFSTARS", null));
        assertEquals("2022-04-26 20:04", reminderAt("AFTER20MIN", null));
        assertEquals("2022-04-26 20:44", reminderAt("AFTER60MIN", null));
        // A custom time after that base (21:15) stays on the same date. One before it (19:00) is
        // expected on the next calendar day.
        assertEquals("2022-04-26 21:15", reminderAt("CUSTOM", "21:15"));
        assertEquals("2022-04-27 19:00", reminderAt("CUSTOM", "19:00"));
    }

    /**
     * Moves the fake clock unless now is null, then schedules. It describes the earliest pending
     * alarm as its request-code offset from NotificationAlarmReceiver.REQUEST_CODE plus its
     * trigger time, for example "11 … 19:46". It returns null when nothing is pending.
     */
    private String scheduleAt(String now) throws Exception {
        if (now != null) {
            FakeClock.set(now);
        }
        SettingsUtil.scheduleNotificationAlarm(ctx);
        ScheduledAlarm a = shadowOf(ctx.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        if (a == null) {
            return null;
        }
        assertEquals(NotificationAlarmReceiver.class.getName(),
                shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        return (shadowOf(a.operation).getRequestCode() - NotificationAlarmReceiver.REQUEST_CODE) + " " + at(a.triggerAtTime);
    }

    @Test
    public void notificationAlarmDayBeforeDuringAndAtTheEnd() throws Exception {
        // Before the count starts, the first alarm is for day 1.
        assertEquals("1 2022-04-16 19:39", scheduleAt("2022-04-10 12:00:00"));
        // At 19:43 the alarm is still day 11 at 19:46. At 19:50, past that time, it moves to day
        // 12 on the next evening.
        assertEquals("11 2022-04-26 19:46", scheduleAt("2022-04-26 19:43:00"));
        assertEquals("12 2022-04-27 19:47", scheduleAt("2022-04-26 19:50:00"));
        // With notifications disabled, no alarm may be pending at all. The null argument keeps the
        // last clock, so only that setting changes.
        shadowOf(ctx.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertNull(scheduleAt(null));
        shadowOf(ctx.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        assertNull(scheduleAt("2022-06-03 21:00:00"));
    }

    @Test
    public void statusIsKeptPerDayFromOneToFifty() {
        for (int d = 1; d <= 50; d++) {
            // Odd days get MISSED and even days SAID, so each day must read back its own value
            // rather than a neighbour's.
            SettingsUtil.setPrefsForDay(ctx, d, d % 2 == 0 ? Status.SAID : Status.MISSED);
        }
        for (int d = 1; d <= 50; d++) {
            assertEquals(d % 2 == 0 ? Status.SAID : Status.MISSED, SettingsUtil.getPrefsForDay(ctx, d));
        }
        // Days outside 1 to 50 were never written and read back as NOT_YET.
        assertEquals(Status.NOT_YET, SettingsUtil.getPrefsForDay(ctx, 0));
        assertEquals(Status.NOT_YET, SettingsUtil.getPrefsForDay(ctx, 51));
    }
}
