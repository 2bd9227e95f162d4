/*
 * Builds and posts the daily count reminder when the alarm fires. onHandleWork finds the current
 * day through OmerDay and skips days outside 1 to 50, isShabaton days and days already notified;
 * otherwise it composes the title and text from settings. The notification opens MainActivity on
 * tap and has two actions, which broadcast to AlreadyCountedReceiver and RemindMeLaterReceiver;
 * both cancel it by the shared tag and id. Every run schedules the next alarm, and a posted
 * notification sets the per-day sent flag that the skip check reads and RemindMeLaterJob clears.
 */
package com.melleria.sefirathaomer.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.util.SettingsUtil;
import com.melleria.sefirathaomer.view.MainActivity;

public class NotificationService extends JobIntentService {

    public static final String NOTIFICATION_CHANNEL = "sefirat_haomer_notify_channel";
    /**
     * Tag and id together identify the single posted notification, and the two action receivers
     * cancel by this pair; the id also serves as this service's job id.
     */
    public static final String NOTIFICATION_TAG = "com.melleria.sefirathaomer.notification_count";
    public static final int NOTIFICATION_ID = 632759235;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, NotificationService.class, NotificationService.NOTIFICATION_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        OmerDay omerDay = new OmerDay(SettingsUtil.getCurrentLocation(this));

        // Skipped cases still reschedule the alarm so reminders continue on later days, and the
        // sent-flag check turns a second firing on the same day into a no-op.
        if (omerDay.omerDay < 1 || omerDay.isShabaton || omerDay.omerDay > 50 ||
                SettingsUtil.didSendNotificationForDay(this, omerDay.omerDay)){
            SettingsUtil.scheduleNotificationAlarm(this);
            return;
        }

        SharedPreferences prefs = SettingsUtil.getPrefs(this);


        // The title is a user setting stored under the key named by the settings-title string
        // resource, falling back to the default title resource.
        String title = prefs.getString(getResources().getString(R.string.notification_settings_title),
                getResources().getString(R.string.notification_default_title));

        SettingsUtil.NotificationType type = SettingsUtil.getNotificationType(this);
        StringBuilder text = new StringBuilder();
        switch (type){
            case ACTUAL_BRACHA:
                // SHAMI shares the edotHamizrach text and HABAD shares the sefard text; a nosach
                // not listed here leaves the text empty.
                switch (SettingsUtil.getCurrentNosach(this)){
                    case ASHKENAZ:
                        text.append(omerDay.bracha.ashkenaz);
                        break;
                    case SHAMI:
                    case EDOT_HAMIZRACH:
                        text.append(omerDay.bracha.edotHamizrach);
                        break;
                    case SEFARD:
                    case HABAD:
                        text.append(omerDay.bracha.sefard);
                        break;
                    case BALADI:
                        text.append(omerDay.bracha.teiman);
                        break;
                }
                break;
            case NUM_OF_DAY:
                // Builds a Hebrew sentence around today's number; for example, day 12 puts 12
                // between the two words.
                text.append("היום").append(" ").append(omerDay.omerDay)
                        .append(" ").append("לעומר");
                break;
            case NUM_OF_PREV_DAY:
                // Counts yesterday: omerDay 12 yields 11, and on day 1 this yields 0.
                text.append("אתמול היה").append(" ").append(omerDay.omerDay - 1)
                        .append(" ").append("לעומר");
                break;
        }

        Intent intentToOpen = new Intent(this, MainActivity.class);
        intentToOpen.putExtra(MainActivity.NOTIFICATION_EXTRA, true);

        // Every intent names its target class explicitly, so the shared request code 0 does not
        // make their PendingIntents match one another.
        Intent intentAlreadyCounted = new Intent(this, AlreadyCountedReceiver.class);
        Intent intentRemindLater = new Intent(this, RemindMeLaterReceiver.class);

        // Build the notification
        NotificationCompat.Builder builder;
        PendingIntent pendingIntentContent;
        PendingIntent pendingIntentAlreadyCounted;
        PendingIntent pendingIntentRemindMeLater;

        // From Android S a mutability flag is required when creating a PendingIntent, so
        // FLAG_IMMUTABLE is used there; older versions use FLAG_UPDATE_CURRENT so a reused
        // PendingIntent takes the new extras.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntentContent = PendingIntent.getActivity(
                    this, 0, intentToOpen, PendingIntent.FLAG_IMMUTABLE);
            pendingIntentAlreadyCounted = PendingIntent.getBroadcast(this, 0, intentAlreadyCounted, PendingIntent.FLAG_IMMUTABLE);
            pendingIntentRemindMeLater = PendingIntent.getBroadcast(this, 0, intentRemindLater, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentContent = PendingIntent.getActivity(
                    this, 0, intentToOpen, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentAlreadyCounted = PendingIntent.getBroadcast(this, 0, intentAlreadyCounted, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentRemindMeLater = PendingIntent.getBroadcast(this, 0, intentRemindLater, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Priority and sound take effect on versions before O; from O onward, the channel's
        // importance decides this. Auto-cancel removes the notification when it is tapped.
        builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                // Set required fields, including the small icon, the
                // notification title, and text.
                .setContentTitle(title)
                .setContentText(text.toString())
                .setSmallIcon(R.drawable.notification_icon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))

                .setContentIntent(pendingIntentContent)
                .setPriority(NotificationCompat.PRIORITY_MAX)

                .addAction(R.drawable.md_btn_check, getString(R.string.NotificationService_already_counted), pendingIntentAlreadyCounted)
                .addAction(R.drawable.md_btn_alarm, getString(R.string.NotificationService_remind_me_later), pendingIntentRemindMeLater)

                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                .setAutoCancel(true);


        // Channels exist only from O onward. Creating the same channel id again on each run does
        // not override settings the user changed for it.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            builder.setChannelId(NOTIFICATION_CHANNEL);

            NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL, "Sefirat Haomer", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);


        // Replace any existing notification with the new one
        notificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());


        //Schedule next reminder
        SettingsUtil.scheduleNotificationAlarm(this);

        //Save to prefs that notification sent for today
        SettingsUtil.setDidSendNotificationForDay(this, omerDay.omerDay, true);
    }
}
