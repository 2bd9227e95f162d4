/*
 * Refreshes the widgets in the background. WidgetAlarmReceiver enqueues work here, and
 * onHandleWork broadcasts ACTION_APPWIDGET_UPDATE with all current widget ids to
 * OmerAppWidgetProvider, whose onUpdate redraws them. It then schedules the next alarm, so the
 * cycle repeats.
 */
package com.melleria.sefirathaomer.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.melleria.sefirathaomer.util.SettingsUtil;

public class WidgetService extends JobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        // The job id 6294368 must stay the same for every enqueue of this service class.
        enqueueWork(context, WidgetService.class, 6294368, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // update intent for the provider, broadcast to the provider
        Intent widgetUpdateIntent = new Intent(this, OmerAppWidgetProvider.class);
        widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        ComponentName componentName = new ComponentName(getApplication(), OmerAppWidgetProvider.class);
        // These are the ids of all placed instances of this provider; with none placed, onUpdate
        // loops over nothing.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        sendBroadcast(widgetUpdateIntent);

        // Rescheduling here keeps refreshes going; without it the chain would stop after this one
        // update.
        SettingsUtil.scheduleWidgetAlarm(this);
    }
}
