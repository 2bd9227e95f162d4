/*
 * Receives the reminder alarm broadcast and passes its intent to NotificationService as queued
 * background work, where the notification is built.
 */
package com.melleria.sefirathaomer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    public static int REQUEST_CODE = 111222333;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationService.enqueueWork(context, intent);
    }
}
