/*
 * Handles the notification's remind-me-later action off the main thread. RemindMeLaterJob sets a
 * one-shot alarm fifteen minutes ahead that fires NotificationAlarmReceiver. It also clears
 * today's sent flag so that NotificationService does not skip the repeat, and it dismisses the
 * current notification.
 */
package com.melleria.sefirathaomer.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.util.SettingsUtil;

import java.util.concurrent.TimeUnit;

public class RemindMeLaterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RemindMeLaterJob.enqueueWork(context, intent);
    }

    public static class RemindMeLaterJob extends JobIntentService {
        private static final int REQUEST_CODE = 543758915;

        /**
         * 15 minutes, which is 900000 ms, added to the current wall-clock time.
         */
        private final long REMIND_ME_LATER_TIME = TimeUnit.MINUTES.toMillis(15);

        static void enqueueWork(Context context, Intent intent) {
            // Job id 715415 differs from NotificationService's job id, so the two kinds of work
            // are queued as separate jobs.
            enqueueWork(context, RemindMeLaterJob.class, 715415, intent);
        }

        @Override
        protected void onHandleWork(@NonNull Intent intentRemindLater) {
            Intent intent = new Intent(RemindMeLaterJob.this, NotificationAlarmReceiver.class);
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            // AlarmManager cancels an earlier alarm for an equal PendingIntent, so pressing the
            // action again restarts the 15 minutes instead of adding a second alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(RemindMeLaterJob.this, REQUEST_CODE, intent, flags);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP can wake the device, but set is inexact on current Android, so the alarm
            // may arrive somewhat late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMIND_ME_LATER_TIME, pendingIntent);

            //we want to get this again
            SettingsUtil.setDidSendNotificationForDay(RemindMeLaterJob.this,
                    new OmerDay(SettingsUtil.getCurrentLocation(RemindMeLaterJob.this)).omerDay,
                    false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NotificationService.NOTIFICATION_TAG, NotificationService.NOTIFICATION_ID);
        }
    }
}
