/*
 * Static helpers around the app's default SharedPreferences. They provide typed getters and
 * setters for each setting, per-day notification flags and statuses, and scheduling of the
 * notification and widget alarms through AlarmManager. Enum settings are stored by constant name
 * and read back with valueOf, so a stored string that matches no constant makes valueOf throw
 * IllegalArgumentException. A notification is scheduled by calling scheduleNotificationAlarm, then
 * getDayNotTime, then getRegularNotTime. getRegularNotTime adds the chosen offset to the day's
 * out-of-stars time at the stored location, or applies a stored custom time instead.
 */
package com.melleria.sefirathaomer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.melleria.sefirathaomer.OmerDay;
import com.melleria.sefirathaomer.R;
import com.melleria.sefirathaomer.model.Status;
import com.melleria.sefirathaomer.notification.NotificationAlarmReceiver;
import com.melleria.sefirathaomer.preferences.TextSizeSeekBarPreference;
import com.melleria.sefirathaomer.preferences.TimePickerPreference;
import com.melleria.sefirathaomer.widget.WidgetAlarmReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SettingsUtil {
    /**
     * Each constant's ordinal indexes OmerDay.times, so reordering the constants changes which
     * location's times are read.
     */
    public enum Location {
        EILAT, BEER_SHEVA, JERUSALEM, TEL_AVIV, HAIFA, TIBERIAS, KIRYAT_SHMONA
    }

    /**
     * Stored by name; getRegularNotTime turns each constant into a number of minutes after
     * out-of-stars, or into a stored custom clock time for CUSTOM.
     */
    public enum NotificationTime {
        AFTER5MIN, AFTER10MIN, AFTER20MIN, AFTER30MIN, AFTER60MIN, CUSTOM;
    }

    // keep synced with Location enum above
    public static final int LOCATIONS_COUNT = 7;

    public enum Nosach {
        SEFARD, ASHKENAZ, EDOT_HAMIZRACH, BALADI, SHAMI, HABAD;
        /**
         * Maps each of the six constants to its localized display name; the null from the default
         * branch is reached by none of them.
         */
        public String toString(Context context) {
            String result;
            switch (this) {
                case SEFARD:
                    result = context.getString(R.string.SettingsUtil_nosach_sefard);
                    break;
                case ASHKENAZ:
                    result = context.getString(R.string.SettingsUtil_nosach_ashkenaz);
                    break;
                case EDOT_HAMIZRACH:
                    result = context.getString(R.string.SettingsUtil_nosach_edot_hamizrach);
                    break;
                case BALADI:
                    result = context.getString(R.string.SettingsUtil_nosach_baladi);
                    break;
                case SHAMI:
                    result = context.getString(R.string.SettingsUtil_nosach_shami);
                    break;
                case HABAD:
                    result = context.getString(R.string.SettingsUtil_nosach_habad);
                    break;
                default:
                    result = null;
                    break;
            }
            return result;
        }
    }

    public static enum NotificationType {
        ACTUAL_BRACHA, NUM_OF_DAY, NUM_OF_PREV_DAY;
    }

    public static SharedPreferences getPrefs(Context context) {
        // The single preferences file that every getter and setter in this class reads and writes.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Chooses which Omer day the next notification belongs to. It returns null past day 49 and day
     * 1 before the count starts. Otherwise it returns the current day while that day's
     * notification time is still ahead, and the next day once it has passed. Example: on day 12 at
     * 21:00, with a notification time of 20:10, it returns day 13.
     */
    private static OmerDay getDayNotTime(OmerDay currDay, Context context) {
        if (currDay.omerDay > 49) {
            return null;
        }
        if (currDay.omerDay < 1) {
            return new OmerDay(1);
        }
        Calendar notTime = getRegularNotTime(new OmerDay(currDay.omerDay), context);
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        return notTime.after(now) ? currDay : new OmerDay(currDay.omerDay + 1);
    }

    public static Calendar getRegularNotTime(OmerDay currDay, Context context) {
        SharedPreferences prefs = getPrefs(context);

        String locationKey = context.getResources().getString(R.string.location_settings);
        // Falls back to Jerusalem when no location is stored.
        Location location = Location.valueOf(prefs.getString(locationKey, Location.JERUSALEM.toString()));
        String notificationTimeKey = context.getString(R.string.notification_time_settings);
        String notificationTimeValue = prefs.getString(notificationTimeKey, NotificationTime.AFTER5MIN.toString());
        // ATOUTOFSTARS is treated as AFTER5MIN
        if (notificationTimeValue.equals("ATOUTOFSTARS")) {
            notificationTimeValue = "AFTER5MIN";
        }
        NotificationTime notificationTime = NotificationTime.valueOf(notificationTimeValue);

        // This location's nightfall for the given day; every offset below is added to it as a
        // Calendar in the default time zone.
        Date outOfStars = currDay.times[location.ordinal()].outOfStars;
        Calendar notCal = Calendar.getInstance(TimeZone.getDefault());
        notCal.setTime(outOfStars);

        switch (notificationTime) {
            case AFTER5MIN:
                notCal.add(Calendar.MINUTE, 5);
                break;
            case AFTER10MIN:
                notCal.add(Calendar.MINUTE, 10);
                break;
            case AFTER20MIN:
                notCal.add(Calendar.MINUTE, 20);
                break;
            case AFTER30MIN:
                notCal.add(Calendar.MINUTE, 30);
                break;
            case AFTER60MIN:
                notCal.add(Calendar.MINUTE, 60);
                break;
            case CUSTOM:
                // "20:30" is used when no custom time was stored
                String customNotTimeKey = context.getString(R.string.notification_time_settings_string);
                String customNotTimeValue = prefs.getString(customNotTimeKey, "20:30");
                int hour = TimePickerPreference.getHour(customNotTimeValue);
                int minute = TimePickerPreference.getMinute(customNotTimeValue);

                if (hour == -1 || minute == -1) {
                    break;
                }

                // The custom hour and minute replace the clock time on nightfall's date, so
                // nightfall at 19:40 with a custom 21:15 gives 21:15 the same evening.
                notCal.set(Calendar.HOUR_OF_DAY, hour);
                notCal.set(Calendar.MINUTE, minute);
                // a custom time before nightfall moves to the next day

                if (notCal.getTime().before(outOfStars)) {
                    // Example: nightfall at 19:40 with a custom 07:00 first gives 07:00 that
                    // morning, which is before nightfall, so the time moves to 07:00 the next day.
                    notCal.add(Calendar.DAY_OF_YEAR, 1);
                }
                break;
        }

        return notCal;
    }

    public static Location getCurrentLocation(Context context){
        SharedPreferences prefs = getPrefs(context);
        String loc = context.getResources().getString(R.string.location_settings);
        return Location.valueOf(prefs.getString(loc, Location.JERUSALEM.toString()));
    }

    public static Nosach getCurrentNosach(Context context){
        SharedPreferences prefs = getPrefs(context);
        String key = context.getResources().getString(R.string.nosach_settings);
        // Falls back to SEFARD when no nosach is stored.
        return Nosach.valueOf(prefs.getString(key, Nosach.SEFARD.toString()));
    }


    public static boolean getIsDarkMode(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(context.getString(R.string.is_dark_mode_flag), false);
    }

    public static void setIsDarkMode(Context context, boolean isDarkMode) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.is_dark_mode_flag), isDarkMode);
        // apply writes to disk in the background, but getIsDarkMode sees the new value at once.
        editor.apply();
    }

    public static boolean getIsAleinuFlagOn(Context context){
        SharedPreferences prefs = getPrefs(context);
        String key = context.getResources().getString(R.string.aleinu_settings_flag);
        return prefs.getBoolean(key, false);
    }

    public static boolean getIsLamenazeachFlagOn(Context context){
        SharedPreferences prefs = getPrefs(context);
        String key = context.getResources().getString(R.string.lamenazeach_settings_flag);
        return prefs.getBoolean(key, false);
    }

    public static boolean getIsShowingPunctuation(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Unlike the neighbouring flags, punctuation is shown unless it was turned off.
        return prefs.getBoolean(context.getString(R.string.punctuation_key), true);
    }

    public static boolean getIsShirLamaalotFlagOn(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(context.getString(R.string.shir_lamaalot_key), false);
    }

    /**
     * An empty value, or any of the three system default URIs for ringtone, notification and
     * alarm, gives the default notification sound; any other stored string is parsed as a URI.
     */
    public static Uri getNotificationSoundUri(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String soundId = prefs.getString(context.getString(R.string.notification_sound_key), "");
        return soundId.equals("") ||
                soundId.equals(Settings.System.DEFAULT_RINGTONE_URI.toString()) ||
                soundId.equals(Settings.System.DEFAULT_NOTIFICATION_URI.toString()) ||
                soundId.equals(Settings.System.DEFAULT_ALARM_ALERT_URI.toString()) ?
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                : Uri.parse(soundId);
    }

    public static boolean didSendNotificationForDay(Context context, int day) {
        SharedPreferences prefs = getPrefs(context);
        // The key is a resource prefix followed by the day number, so day 5 appends "5"; days
        // never marked read as false.
        return prefs.getBoolean(context.getString(R.string.did_send_notification_pre_key) +
                Integer.toString(day), false);
    }

    public static void setDidSendNotificationForDay(Context context, int day, boolean send) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.did_send_notification_pre_key) +
                Integer.toString(day), send);
        editor.apply();
    }

    /**
     * Builds a status key only for days 1 to 50, as a fixed prefix followed by the decimal day;
     * any other day gives null.
     */
    private static String getDidSayPrefsString(int day) {
        if (day < 1 || day > 50) {
            return null;
        }
        return "com.melleria.sefirathaomer.didsayday2022.number2"+day;
    }

    public static Status getPrefsForDay(Context context, int day) {
        SharedPreferences prefs = getPrefs(context);
        // Days with nothing stored read as NOT_YET; the stored ordinal is passed to
        // Status.parseInt.
        return Status.parseInt(prefs.getInt(getDidSayPrefsString(day), Status.NOT_YET.ordinal()));
    }

    public static void setPrefsForDay(Context context, int day, Status status) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the Status ordinal, so the order of the Status constants must stay fixed for
        // saved days to read back the same.
        editor.putInt(getDidSayPrefsString(day), status.ordinal());
        editor.apply();
    }

    /**
     * Schedules one wake-up alarm for the next Omer notification. It does nothing when the app may
     * not post notifications or when the count has reached day 49.
     */
    public static void scheduleNotificationAlarm(Context context) {
        //check for permission to display a notification
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }

        //find out which day we need to calculate the time for the notification
        OmerDay currDay = new OmerDay(getCurrentLocation(context));
        // From day 49 on, nothing is scheduled, whatever the time of day.
        if (currDay.omerDay >= 49) {
            return;
        }
        currDay = getDayNotTime(currDay, context);
        if (currDay == null) {
            return;
        }

        //now get the time for this specific day
        Calendar notTime = getRegularNotTime(currDay, context);

        // build the intent for the notification alarm
        Intent intent = new Intent(context, NotificationAlarmReceiver.class);
        PendingIntent pendingIntent;
        // From Android 12 (API 31) a PendingIntent must declare its mutability; older versions use
        // FLAG_UPDATE_CURRENT instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code is offset by the target day, so each day gets its own
            // PendingIntent, and scheduling the same day again replaces that day's alarm.
            pendingIntent = PendingIntent.getBroadcast(context, NotificationAlarmReceiver.REQUEST_CODE + currDay.omerDay,
                    intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, NotificationAlarmReceiver.REQUEST_CODE + currDay.omerDay,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // schedule the alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19 on, set is inexact, so the system may deliver the broadcast somewhat after
        // the computed time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notTime.getTime().getTime(), pendingIntent);
    }

    /**
     * Schedules the next widget refresh. From day 49 on, it is 23:59 today. Before the count
     * starts, it is 19:24 today or tomorrow. During the count, it is the next day's out-of-stars
     * time at the stored location.
     */
    public static void scheduleWidgetAlarm(Context c){
        Location myLoc = Location.valueOf(SettingsUtil.getPrefs(c).getString(
                c.getResources().getString(R.string.location_settings),
                Location.JERUSALEM.toString()));
        OmerDay currDay = new OmerDay(myLoc);
        Date nextCountTime;
        // already happened, or happens tonight
        if (currDay.omerDay >= 49) {
            Calendar nextCount = Calendar.getInstance(TimeZone.getDefault());
            nextCount.set(Calendar.HOUR_OF_DAY, 23);
            nextCount.set(Calendar.MINUTE, 59);
            nextCountTime = nextCount.getTime();
        }
        // hasn't happened yet
        else if (currDay.omerDay < 1) {
            Calendar firstCount = Calendar.getInstance(TimeZone.getDefault());
            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            firstCount.set(Calendar.HOUR_OF_DAY, 19);
            firstCount.set(Calendar.MINUTE, 24);
            firstCount.set(Calendar.SECOND, 0);
            firstCount.set(Calendar.MILLISECOND, 0);
            // same day
            if (now.before(firstCount)) {
                nextCountTime = firstCount.getTime();
            }
            // happens tomorrow
            else {
                firstCount.add(Calendar.DAY_OF_YEAR, 1);
                nextCountTime = firstCount.getTime();
            }
        } else {
            if (currDay.omerDay < 1) {
                currDay = new OmerDay(1);
            } else {
                // During the count, day n sets the refresh for day n+1's nightfall.
                currDay = new OmerDay(currDay.omerDay + 1);
            }
            nextCountTime = currDay.times[myLoc.ordinal()].outOfStars;
        }

        Intent intent = new Intent(c, WidgetAlarmReceiver.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A single fixed request code, so each call replaces the previous widget alarm instead
            // of adding one.
            pendingIntent = PendingIntent.getBroadcast(c, WidgetAlarmReceiver.REQUEST_CODE,
                    intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(c, WidgetAlarmReceiver.REQUEST_CODE,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextCountTime.getTime(), pendingIntent);
    }

    public static NotificationType getNotificationType(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String notificationTypeKey = context.getString(R.string.notification_settings_body);
        // Falls back to ACTUAL_BRACHA when no notification type is stored.
        return NotificationType.valueOf(prefs.getString(notificationTypeKey, NotificationType.ACTUAL_BRACHA.toString()));
    }

    public static int getTextSize(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Falls back to 16 sp, the same default the text size preference uses.
        return prefs.getInt(context.getString(R.string.text_size_settings), TextSizeSeekBarPreference.DEFAULT_TEXT_SIZE);
    }

    public static boolean getShouldHighlightAnaBekoach(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(context.getString(R.string.ana_bekoach_highlight_settings_flag), true);
    }

    public static boolean getShouldHighlightLamenazeach(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(context.getString(R.string.lamenazeach_highlight_flag), true);
    }

    public static int getPrimaryHighlightColor(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Falls back to blue, while the secondary color falls back to red.
        return prefs.getInt(context.getString(R.string.primary_highlight_color_key), Color.BLUE);
    }

    public static int getSecondaryHighlightColor(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(context.getString(R.string.secondary_highlight_color_key), Color.RED);
    }

    public static String getEscapeCharacterRegex() {
        // A negated character class: it matches any character other than the Hebrew letters,
        // space, the maqaf, the listed punctuation, newline and the dashes U+2010 to U+2015.
        return "[^א-ת \u05BE,.:'\"/()\n\u2010-\u2015]";
    }

    /**
     * Days 1 to 49 each have their own drawable; any other value, including 0 and 50, gets the
     * plain one.
     */
    public static int getLamenazeachDrawableId(int day) {
        switch(day) {
            case 49: return R.drawable.lamenazeach49;
            case 48: return R.drawable.lamenazeach48;
            case 47: return R.drawable.lamenazeach47;
            case 46: return R.drawable.lamenazeach46;
            case 45: return R.drawable.lamenazeach45;
            case 44: return R.drawable.lamenazeach44;
            case 43: return R.drawable.lamenazeach43;
            case 42: return R.drawable.lamenazeach42;
            case 41: return R.drawable.lamenazeach41;
            case 40: return R.drawable.lamenazeach40;
            case 39: return R.drawable.lamenazeach39;
            case 38: return R.drawable.lamenazeach38;
            case 37: return R.drawable.lamenazeach37;
            case 36: return R.drawable.lamenazeach36;
            case 35: return R.drawable.lamenazeach35;
            case 34: return R.drawable.lamenazeach34;
            case 33: return R.drawable.lamenazeach33;
            case 32: return R.drawable.lamenazeach32;
            case 31: return R.drawable.lamenazeach31;
            case 30: return R.drawable.lamenazeach30;
            case 29: return R.drawable.lamenazeach29;
            case 28: return R.drawable.lamenazeach28;
            case 27: return R.drawable.lamenazeach27;
            case 26: return R.drawable.lamenazeach26;
            case 25: return R.drawable.lamenazeach25;
            case 24: return R.drawable.lamenazeach24;
            case 23: return R.drawable.lamenazeach23;
            case 22: return R.drawable.lamenazeach22;
            case 21: return R.drawable.lamenazeach21;
            case 20: return R.drawable.lamenazeach20;
            case 19: return R.drawable.lamenazeach19;
            case 18: return R.drawable.lamenazeach18;
            case 17: return R.drawable.lamenazeach17;
            case 16: return R.drawable.lamenazeach16;
            case 15: return R.drawable.lamenazeach15;
            case 14: return R.drawable.lamenazeach14;
            case 13: return R.drawable.lamenazeach13;
            case 12: return R.drawable.lamenazeach12;
            case 11: return R.drawable.lamenazeach11;
            case 10: return R.drawable.lamenazeach10;
            case 9: return R.drawable.lamenazeach9;
            case 8: return R.drawable.lamenazeach8;
            case 7: return R.drawable.lamenazeach7;
            case 6: return R.drawable.lamenazeach6;
            case 5: return R.drawable.lamenazeach5;
            case 4: return R.drawable.lamenazeach4;
            case 3: return R.drawable.lamenazeach3;
            case 2: return R.drawable.lamenazeach2;
            case 1: return R.drawable.lamenazeach1;
            default: return R.drawable.lamenazeach;
        }
    }
}
