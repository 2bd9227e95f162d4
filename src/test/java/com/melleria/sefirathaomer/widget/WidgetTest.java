/*
 * Exercises the home-screen widget through Robolectric's AppWidgetManager shadow. It covers the
 * text OmerAppWidgetProvider puts into new widgets and the click that opens MainActivity. It also
 * follows the refresh path from WidgetAlarmReceiver through a JobScheduler job to WidgetService,
 * and checks the next refresh alarm. Each check moves the fake clock first, then reads the
 * widget's main TextView or the earliest pending alarm.
 */
package com.melleria.sefirathaomer.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.melleria.sefirathaomer.FakeClock;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.notification.NotificationTest;
import com.melleria.sefirathaomer.util.SettingsUtil;
import com.melleria.sefirathaomer.view.MainActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private TextView view(int id) {
        return widgets.getViewFor(id).findViewById(R.id.widget_main_text_view);
    }

    /**
     * Creates one new widget and returns its text, so each call reflects the clock at that moment.
     */
    private String newWidgetText() {
        return view(widgets.createWidget(OmerAppWidgetProvider.class, R.layout.omer_appwidget_layout)).getText().toString();
    }

    /**
     * Asserts that the earliest pending alarm targets WidgetAlarmReceiver and returns its trigger
     * to the minute.
     */
    private String widgetAlarm() {
        ScheduledAlarm a = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(WidgetAlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.triggerAtTime));
    }

    @Test
    public void widgetShowsTodayOpensTheAppAndRefreshesAtNightfall() throws Exception {
        FakeClock.set("2022-04-27 20:00:00");
        int[] ids = widgets.createWidgets(OmerAppWidgetProvider.class, R.layout.omer_appwidget_layout, 2);
        // Both widgets start with the default nosach wording; after the switch to ASHKENAZ only
        // the middle line changes.
        assertEquals("כ״ז בניסן - יום השואה\nהיום שנים עשר יום שהם שבוע אחד וחמשה ימים לעומר.\nהוד שבגבורה",
                view(ids[0]).getText().toString());
        view(ids[0]).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The nosach changes after the widgets were drawn, so the new wording can only arrive
        // through the refresh path.
        SettingsUtil.getPrefs(app).edit().putString(app.getString(R.string.nosach_settings), "ASHKENAZ").commit();
        NotificationTest.forgetEnqueuers();
        // The broadcast must leave a pending WidgetService job, which the test then runs itself by
        // calling onHandleWork.
        app.sendBroadcast(new Intent(app, WidgetAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetService.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
        Robolectric.buildService(WidgetService.class).create().get().onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Every created widget gets the new text.
        for (int id : ids) {
            assertEquals("כ״ז בניסן - יום השואה\nהיום שנים עשר יום, שהם שבוע אחד וחמשה ימים, בעומר.\nהוד שבגבורה",
                    view(id).getText().toString());
        }
        // The next refresh is set for the following evening.
        assertEquals("2022-04-28 19:43", widgetAlarm());
    }

    @Test
    public void widgetAndItsAlarmBeforeAndAfterTheCount() throws Exception {
        FakeClock.set("2022-04-16 19:00:00");
        // The evening before the count, the widget shows a countdown and the refresh alarm falls
        // at 19:24 that same evening.
        assertEquals("ספירת העומר תתחיל בעוד 1 ימים", newWidgetText());
        SettingsUtil.scheduleWidgetAlarm(app);
        assertEquals("2022-04-16 19:24", widgetAlarm());
        FakeClock.set("2022-06-04 21:00:00");
        // After the count ends, the widget shows the ended text and the alarm falls at 23:59 of
        // the same day.
        assertEquals("ספירת העומר הסתיימה", newWidgetText());
        SettingsUtil.scheduleWidgetAlarm(app);
        assertEquals("2022-06-04 23:59", widgetAlarm());
    }
}
