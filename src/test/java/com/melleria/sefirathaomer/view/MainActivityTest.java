/*
 * Drives MainActivity through Robolectric, with the clock fixed once for the whole class on the
 * evening of day 11. It covers the start-up path (selected tab, permission request, notification
 * dialog, alarms), the bracha headers, browsing between days, the counted button, sharing and the
 * night-mode switch. Each test builds a fresh activity with start(). The helpers idle the main
 * looper after every action, so posted UI work has run before assertions read views, preferences,
 * started intents or the alarm manager shadow.
 */
package com.melleria.sefirathaomer.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melleria.sefirathaomer.FakeClock;
import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.model.Status;
import com.melleria.sefirathaomer.notification.NotificationAlarmReceiver;
import com.melleria.sefirathaomer.util.SettingsUtil;
import com.melleria.sefirathaomer.view.fragments.BrachaFragment;
import com.melleria.sefirathaomer.widget.WidgetAlarmReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The count sentence expected for day 11 with default settings, both on screen and at the
     * start of the shared text.
     */
    private static final String TODAY = "היום אחד עשר יום שהם שבוע אחד וארבעה ימים לעומר.";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SettingsUtil.getPrefs(ctx);
    private ActivityController<MainActivity> controller;

    /**
     * Runs once before all tests, so every test sees the same fixed clock.
     */
    @BeforeClass
    public static void clock() throws Exception {
        FakeClock.set("2022-04-26 21:00:00");
    }

    /**
     * Keeps the controller, so a test can later drive pause and resume on the same activity.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs the activity through resume, but work posted to the main looper only runs
        // after this idle.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Idles after every click so the screen settles before the next one. For example, ten prev-day
     * clicks walk day 11 down to day 1.
     */
    private static void click(MainActivity a, int id, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only TextView children are collected; other views in the bracha layout are skipped.
     */
    private static List<String> paragraphs(MainActivity a) {
        LinearLayout layout = a.findViewById(R.id.bracha_linear_layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Keyed by receiver class name, so two alarms for one receiver collapse into one entry holding
     * the later-listed trigger. size() therefore counts receivers, not alarms.
     */
    private Map<String, Long> alarms() {
        Map<String, Long> alarms = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm.getTriggerAtMs());
        }
        return alarms;
    }

    @Test
    public void opensOnBrachaAsksForAlarmsAndSchedulesBothAlarms() {
        MainActivity a = start();
        assertEquals(R.id.action_bracha, ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof BrachaFragment);
        // With notifications enabled, start-up only requests SET_ALARM and shows no dialog.
        assertArrayEquals(new String[]{Manifest.permission.SET_ALARM}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        // Both triggers derive from day 12's nightfall in Jerusalem, the evening after the fixed
        // clock. The notification comes 5 × 60000 ms, five minutes, after the widget refresh.
        long nightfall12 = new OmerDay(12).times[SettingsUtil.Location.JERUSALEM.ordinal()].outOfStars.getTime();
        Map<String, Long> alarms = alarms();
        assertEquals(2, alarms.size());
        assertEquals(nightfall12, (long) alarms.get(WidgetAlarmReceiver.class.getName()));
        assertEquals(nightfall12 + 5 * 60000, (long) alarms.get(NotificationAlarmReceiver.class.getName()));
    }

    @Test
    public void notificationsOffAskToEnableThemAndOldTimeIsRewritten() {
        // Notifications are off, and an older option is stored under the raw key before the
        // activity starts.
        shadowOf(ctx.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        prefs.edit().putString("notification_time_settings", "ATOUTOFSTARS").commit();
        MainActivity a = start();
        // Start-up rewrites the stored ATOUTOFSTARS to AFTER5MIN.
        assertEquals("AFTER5MIN", prefs.getString("notification_time_settings", null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ctx.getString(R.string.notification_dialog_body), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cleared so the next started activity is the one launched by the dialog's positive
        // button.
        shadowOf(a).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        // With notifications off, only the widget alarm is scheduled.
        assertEquals(List.of(WidgetAlarmReceiver.class.getName()), new ArrayList<>(alarms().keySet()));
    }

    @Test
    public void showsTonightsCountWithHeadersAndCountdown() {
        MainActivity a = start();
        assertEquals("נוסח ספרד", text(a, R.id.bracha_nosach_header));
        assertEquals("11 לעומר\nנצח שבגבורה", text(a, R.id.bracha_summary_header));
        assertEquals("כ״ו בניסן", text(a, R.id.bracha_date_header));
        assertEquals("11", text(a, R.id.cur_day_tv));
        assertTrue(paragraphs(a).contains(TODAY));
        // The countdown is checked only for its shape: 21 or 22 hours followed by any minutes and
        // seconds.
        assertTrue(text(a, R.id.bracha_day_timer_header).matches("עוד 2[12]:\\d\\d:\\d\\d עד היום הבא"));
    }

    @Test
    public void browsingSkipsDayZeroAndShowsGenericTextsOutsideTheCount() {
        MainActivity a = start();
        // Ten steps back from day 11 reach day 1.
        click(a, R.id.prev_day_btn, 10);
        assertEquals("1", text(a, R.id.cur_day_tv));
        assertEquals("1 לעומר\nחסד שבחסד", text(a, R.id.bracha_summary_header));
        assertEquals("ט״ז בניסן\nחול המועד פסח", text(a, R.id.bracha_date_header));
        assertTrue(paragraphs(a).contains("היום יום אחד לעומר."));
        // One more step shows -1, skipping day 0. Outside the count the summary and date headers
        // are hidden and the generic day and mida texts appear.
        click(a, R.id.prev_day_btn, 1);
        assertEquals("-1", text(a, R.id.cur_day_tv));
        assertEquals(View.GONE, a.findViewById(R.id.bracha_summary_header).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bracha_date_header).getVisibility());
        assertTrue(paragraphs(a).containsAll(List.of(ctx.getString(R.string.BrachaActivity_the_day), ctx.getString(R.string.BrachaActivity_the_mida))));
        // Going forward from -1 also skips day 0 and brings the headers back.
        click(a, R.id.next_day_btn, 1);
        assertEquals("1", text(a, R.id.cur_day_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bracha_summary_header).getVisibility());
    }

    @Test
    public void countedButtonShowsOnlyTodayUntilSaid() {
        MainActivity a = start();
        View button = a.findViewById(R.id.bracha_counting_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        // On day 12 the button is hidden; it appears only for today.
        click(a, R.id.next_day_btn, 1);
        assertEquals(View.GONE, button.getVisibility());
        click(a, R.id.prev_day_btn, 1);
        click(a, R.id.bracha_counting_btn, 1);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(Status.SAID, SettingsUtil.getPrefsForDay(ctx, 11));
        assertEquals(ctx.getString(R.string.activity_bracha_counted_clicked), ShadowToast.getTextOfLatestToast());
        // Pausing and resuming must not bring the button back once day 11 is SAID.
        controller.pause().resume();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void lightSwitchFlipsNightModeAndShareSendsTodaysCount() {
        MainActivity a = start();
        // Browses three days back before sharing, yet the share text must still start with today's
        // count.
        click(a, R.id.prev_day_btn, 3);
        shadowOf(a).clearNextStartedActivities();
        click(a, R.id.share_btn, 1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(TODAY + "\n"));
        // The first press turns night mode on and stores "2" under theme_key. The second turns it
        // off and stores "1".
        click(a, R.id.light_btn, 1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("2", prefs.getString("theme_key", null));
        click(controller.get(), R.id.light_btn, 1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("1", prefs.getString("theme_key", null));
    }
}
