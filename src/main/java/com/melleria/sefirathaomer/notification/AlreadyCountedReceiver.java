/*
 * Handles the notification's already-counted action. It marks the current day as SAID in settings,
 * using OmerDay computed from the saved location, then removes the shown notification by the same
 * tag and id that NotificationService posted it under.
 */
package com.melleria.sefirathaomer.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.model.Status;
import com.melleria.sefirathaomer.util.SettingsUtil;

public class AlreadyCountedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsUtil.setPrefsForDay(context, new OmerDay(SettingsUtil.getCurrentLocation(context)).omerDay, Status.SAID);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationService.NOTIFICATION_TAG, NotificationService.NOTIFICATION_ID);
    }

}
