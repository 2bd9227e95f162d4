package com.melleria.sefirathaomer;

import com.melleria.sefirathaomer.util.SettingsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmerDay {

    public BrachaDay bracha;
    /**
     * Indexed by SettingsUtil.Location ordinal, so the first seven Location constants must keep
     * their order to match these slots.
     */
    public DayTimes[] times = new DayTimes[7];
    public int omerDay;
    public String mida;
    public boolean isShabaton;
    public boolean isHoliday;
    public String holidayName;
    public String hebrewDate;


    public class DayTimes {

        public Date dawnTime;
        public Date sunsetTime;
        public Date outOfStars;


        /**
         * Month is Calendar's zero-based month, and all three times fall on the same date in the
         * device's default time zone.
         */
        public DayTimes(int year, int month, int day, int dawnHour, int dawnMin, int sunHour, int sunMin,
                         int starHour, int starMin) {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());

            cal.set(year, month, day, dawnHour, dawnMin, 0);
            // Clearing milliseconds makes the same inputs always give equal Dates.
            cal.set(Calendar.MILLISECOND, 0);
            this.dawnTime = cal.getTime();

            cal.set(year, month, day, sunHour, sunMin, 0);
            cal.set(Calendar.MILLISECOND, 0);
            this.sunsetTime = cal.getTime();

            cal.set(year, month, day, starHour, starMin, 0);
            cal.set(Calendar.MILLISECOND, 0);
            this.outOfStars = cal.getTime();
        }
    }

    public class BrachaDay {

        public String sefard;
        public String ashkenaz;
        public String edotHamizrach;
        public String teiman;

    }

    /**
     * Builds one entry per i from 0 to 49 (50 days); any failure yields null instead of partial
     * JSON.
     */
    public static String getTimesJson() {
        try {
            JSONObject mainObj = new JSONObject();
            JSONArray daysArray = new JSONArray();

            for (int i = 0; i < 50; i++) {
                OmerDay day = new OmerDay(i);
                JSONObject dayObj = getDayJSONObject(day);

                daysArray.put(dayObj);
            }

            mainObj.put("days", daysArray);

            return mainObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static JSONObject getDayJSONObject(OmerDay day) throws JSONException {
        JSONObject dayObj = new JSONObject();

        // These keys, spaces included, are the JSON format readers depend on; a null value such as
        // holidayName drops its key.
        dayObj.put("day", day.omerDay);
        dayObj.put("mida", day.mida);
        dayObj.put("is shabaton", day.isShabaton);
        dayObj.put("is holiday", day.isHoliday);
        dayObj.put("holiday name", day.holidayName);
        dayObj.put("hebrew date", day.hebrewDate);
        dayObj.put("sefard bracha", day.bracha.sefard);
        dayObj.put("ashkenaz bracha", day.bracha.ashkenaz);
        dayObj.put("edot hamizrach bracha", day.bracha.edotHamizrach);
        dayObj.put("teiman bracha", day.bracha.teiman);

        JSONArray timesArray = new JSONArray();

        for (int j = 0; j < day.times.length; j++) {
            JSONObject timeObj = new JSONObject();

            // Location must have at least times.length constants, or this lookup throws.
            SettingsUtil.Location location = SettingsUtil.Location.values()[j];

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            timeObj.put("location", location.name());
            timeObj.put("dawn", format.format(day.times[location.ordinal()].dawnTime));
            timeObj.put("sunset", format.format(day.times[location.ordinal()].sunsetTime));
            timeObj.put("out of stars", format.format(day.times[location.ordinal()].outOfStars));

            timesArray.put(timeObj);
        }

        dayObj.put("times", timesArray);

        return dayObj;
    }
}
