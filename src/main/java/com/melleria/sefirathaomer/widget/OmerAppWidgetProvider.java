/*
 * Builds the text of each home-screen widget from the stored location and nosach preferences and
 * the current OmerDay. A tap on that text opens MainActivity. The text starts with an optional
 * Hebrew date line, with the holiday name added on holidays. One of three messages follows: the
 * count has ended, a countdown to its start, or the day's bracha for the chosen nosach.
 */
package com.melleria.sefirathaomer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.util.SettingsUtil;
import com.melleria.sefirathaomer.view.MainActivity;

public class OmerAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Preferences and the day are re-read on every pass, so every widget id gets the same
        // text. An empty appWidgetIds array updates nothing.
        for (int widgetId : appWidgetIds) {
            StringBuilder stringBuilder = new StringBuilder();

            SharedPreferences prefs = SettingsUtil.getPrefs(context);
            String locationString = prefs.getString(context.getResources().getString(R.string.location_settings), SettingsUtil.Location.JERUSALEM.toString());
            // valueOf throws IllegalArgumentException if the stored string is not a Location
            // constant name. When nothing is stored, JERUSALEM's name is used.
            SettingsUtil.Location location = SettingsUtil.Location.valueOf(locationString);
            String nosachString = prefs.getString(context.getResources().getString(R.string.nosach_settings), SettingsUtil.Nosach.SEFARD.toString());
            SettingsUtil.Nosach nosach = SettingsUtil.Nosach.valueOf(nosachString);
            OmerDay omerDay = new OmerDay(location);

            if (omerDay.hebrewDate != null) {
                stringBuilder.append(omerDay.hebrewDate);
                if (omerDay.isHoliday) {
                    stringBuilder.append(" - " + omerDay.holidayName);
                }
                stringBuilder.append("\n");
            }

            // Days 0 to 49 show the bracha, above 49 shows the ended message, and below 0 shows a
            // countdown. For example, omerDay -3 becomes "will start in 3 days" through Math.abs.
            if (omerDay.omerDay > 49) {
                stringBuilder.append(context.getString(R.string.OmerAppWidgetProvider_sefirat_haomer_ended));
            } else if (omerDay.omerDay < 0) {
                stringBuilder.append(context.getString(R.string.OmerAppWidgetProvider_sefirat_haomer_will_start_in));
                stringBuilder.append(" ");
                stringBuilder.append(Math.abs(omerDay.omerDay));
                stringBuilder.append(" ");
                stringBuilder.append(context.getString(R.string.OmerAppWidgetProvider_days));
            } else {
                stringBuilder.append(OmerDay.getDayBrachaOfNosach(omerDay, nosach));
            }

            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent;
            // From Android 12 (S) a PendingIntent must declare a mutability flag; older versions
            // accept 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with an identical intent makes every widget share one matching
                // PendingIntent.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.omer_appwidget_layout);
            remoteViews.setOnClickPendingIntent(R.id.widget_main_text_view, pendingIntent);
            remoteViews.setTextViewText(R.id.widget_main_text_view, stringBuilder.toString());
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
