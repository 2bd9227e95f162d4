package com.melleria.sefirathaomer.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetAlarmReceiver extends BroadcastReceiver {

    // request code of the alarm manager's calling intent
    public static int REQUEST_CODE = 555666777;

    /**
     * Hands the work to a JobIntentService so it runs off the main thread.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // enqueue the work at WidgetService
        WidgetService.enqueueWork(context, intent);
    }
}
