package com.melleria.sefirathaomer;

import android.content.Context;
import android.widget.TextView;

import com.melleria.sefirathaomer.util.SettingsUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Writes into a TextView the time left until the next day of the count begins at the stored
 * location. It runs once per call; the callers re-post it every second.
 */
public class DayTimerRunnable implements Runnable {

    private Context context;
    private TextView textView;

    public DayTimerRunnable(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public void run() {
        SettingsUtil.Location location = SettingsUtil.getCurrentLocation(context);
        OmerDay today = new OmerDay(location);

        // From day 49 on no day of the count is ahead, so there is nothing to count down to.
        if (today.omerDay >= 49) {
            textView.setText("");
            return;
        }

        // Before the count the next day is day 1. Nightfall of a day is when that day begins.
        OmerDay nextDay = today.omerDay < 1 ? new OmerDay(1) : new OmerDay(today.omerDay + 1);
        Date nextDayStart = nextDay.times[location.ordinal()].outOfStars;

        long millisLeft = Math.max(0, nextDayStart.getTime() - System.currentTimeMillis());
        // Hours are not wrapped at 24, so before the count they can run past two digits.
        long hours = TimeUnit.MILLISECONDS.toHours(millisLeft);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisLeft) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisLeft) % 60;

        textView.setText(context.getString(R.string.DayTimerRunnable_time_left, hours, minutes, seconds));
    }
}
