/*
 * Drives the daily reminder from end to end in Robolectric. An alarm broadcast enqueues
 * NotificationService, the test runs its work by hand, and then reads the posted notification, the
 * per-day sent flag and the next scheduled alarm. The wall clock is set with FakeClock and
 * settings are written straight to the app's preferences, so each case fixes the day, nosach and
 * body type it expects.
 */
package com.melleria.sefirathaomer.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import androidx.core.app.JobIntentService;
import com.melleria.sefirathaomer.FakeClock;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.model.Status;
import com.melleria.sefirathaomer.util.SettingsUtil;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /**
     * Uses commit rather than apply, so the value is stored before the service reads it.
     */
    private void set(int key, String value) {
        SettingsUtil.getPrefs(app).edit().putString(app.getString(key), value).commit();
    }

    /** JobIntentService keeps the JobScheduler of an earlier test's application in a static map. */
    public static void forgetEnqueuers() throws Exception {
        // Read by reflection, because the field is private to JobIntentService.
        Field f = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    private Notification alarmFires() throws Exception {
        // Cleared before each broadcast, so the enqueue goes to this test's JobScheduler.
        forgetEnqueuers();
        app.sendBroadcast(new Intent(app, NotificationAlarmReceiver.class));
        // Runs the receiver, which the broadcast queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(
                NotificationService.NOTIFICATION_ID).getService().getClassName());
        // Robolectric's JobScheduler only records the job, so the service work is called directly.
        // The result is null when the service posted nothing.
        Robolectric.buildService(NotificationService.class).create().get().onHandleWork(new Intent());
        return notifications.getNotification(NotificationService.NOTIFICATION_TAG, NotificationService.NOTIFICATION_ID);
    }

    private String nextAlarm() {
        ScheduledAlarm a = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Gives the short class name of the receiver the alarm targets, plus its trigger time to
        // the minute.
        return shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName() + " "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.triggerAtTime));
    }

    @Test
    public void alarmPostsTheReminderOnceAndSchedulesTheNext() throws Exception {
        FakeClock.set("2022-04-26 19:50:00");
        set(R.string.nosach_settings, "ASHKENAZ");
        // At this clock the app counts day 11.
        Notification n = alarmFires();
        assertEquals("ספירת העומר", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("היום אחד עשר יום, שהם שבוע אחד וארבעה ימים, בעומר.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("כבר ספרתי", n.actions[0].title);
        assertEquals(AlreadyCountedReceiver.class.getName(),
                shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("הזכר לי אחר כך", n.actions[1].title);
        assertEquals(RemindMeLaterReceiver.class.getName(),
                shadowOf(n.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        // The service marks the day as sent and schedules the next alarm for the following
        // evening.
        assertTrue(SettingsUtil.didSendNotificationForDay(app, 11));
        assertEquals(".notification.NotificationAlarmReceiver 2022-04-27 19:47", nextAlarm());

        // With the notification removed and day 11 already marked, a second alarm posts nothing
        // and leaves the next alarm where it was.
        app.getSystemService(NotificationManager.class).cancelAll();
        assertNull(alarmFires());
        assertEquals(".notification.NotificationAlarmReceiver 2022-04-27 19:47", nextAlarm());
    }

    @Test
    public void noReminderOnShabaton() throws Exception {
        // Day 7 is a shabaton, as OmerDayTest shows. So no reminder is posted, the day is not
        // marked and the alarm moves to the next evening.
        FakeClock.set("2022-04-22 20:00:00");
        assertNull(alarmFires());
        assertFalse(SettingsUtil.didSendNotificationForDay(app, 7));
        assertEquals(".notification.NotificationAlarmReceiver 2022-04-23 19:44", nextAlarm());
    }

    @Test
    public void textOfEachTypeAndNosach() throws Exception {
        FakeClock.set("2022-04-26 19:50:00");
        // Each row holds a body type, a nosach and the expected text for day 11. HABAD gives the
        // sefard text and SHAMI the edot hamizrach one.
        String[][] expected = {
                {"NUM_OF_DAY", "SEFARD", "היום 11 לעומר"},
                {"NUM_OF_PREV_DAY", "SEFARD", "אתמול היה 10 לעומר"},
                {"ACTUAL_BRACHA", "SEFARD", "היום אחד עשר יום שהם שבוע אחד וארבעה ימים לעומר."},
                {"ACTUAL_BRACHA", "HABAD", "היום אחד עשר יום שהם שבוע אחד וארבעה ימים לעומר."},
                {"ACTUAL_BRACHA", "EDOT_HAMIZRACH", "היום אחד עשר יום לעומר, שהם שבוע אחד וארבעה ימים."},
                {"ACTUAL_BRACHA", "SHAMI", "היום אחד עשר יום לעומר, שהם שבוע אחד וארבעה ימים."},
                {"ACTUAL_BRACHA", "BALADI", "היום אחד עשר יום בעומר, שהם שבוע אחד וארבעה ימים."}};
        for (String[] e : expected) {
            set(R.string.notification_settings_body, e[0]);
            set(R.string.nosach_settings, e[1]);
            // Cleared each round, because a day already marked as sent gets no new notification.
            SettingsUtil.setDidSendNotificationForDay(app, 11, false);
            NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
            service.onHandleWork(new Intent());
            assertEquals(e[2], notifications.getNotification(NotificationService.NOTIFICATION_TAG,
                    NotificationService.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void remindMeLaterThenAlreadyCounted() throws Exception {
        FakeClock.set("2022-04-26 19:50:00");
        Notification n = alarmFires();

        // The remind-later action enqueues a job with this id. Running that job removes the
        // notification, clears the sent flag and sets the alarm 15 minutes after the clock.
        n.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(715415));
        Robolectric.buildService(RemindMeLaterReceiver.RemindMeLaterJob.class).create().get().onHandleWork(new Intent());
        assertEquals(0, notifications.size());
        assertFalse(SettingsUtil.didSendNotificationForDay(app, 11));
        assertEquals(".notification.NotificationAlarmReceiver 2022-04-26 20:05", nextAlarm());

        // The alarm fires again. The already-counted action then removes the notification and
        // stores the day as said.
        n = alarmFires();
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        assertEquals(Status.SAID, SettingsUtil.getPrefsForDay(app, 11));
    }
}
