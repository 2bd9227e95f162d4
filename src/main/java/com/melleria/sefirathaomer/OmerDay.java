/*
 * Models one day of the Omer count. For a day number, setDay fills every public field: for each
 * location it computes dawn, sunset and nightfall with the zmanim library, and for days 1 to 49 it
 * also fills the Hebrew date, the holiday flags, the mida and the count wording in four variants.
 * The location constructor turns the current time into a day number, counting whole days from a
 * start instant fixed for that location, then calls setDay. getDayBrachaOfNosach reads a filled
 * day. getTimesJson builds days 0 through 49 and serializes each one with getDayJSONObject.
 */
package com.melleria.sefirathaomer;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.melleria.sefirathaomer.util.SettingsUtil;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmerDay {

    /**
     * Stays false, like isHoliday, for any day outside 1 to 49.
     */
    public boolean isShabaton;
    public boolean isHoliday;
    /**
     * Holds the Yom Tov name if there is one, else the Rosh Chodesh name, else null; isHoliday is
     * true exactly when this is non-null.
     */
    public String holidayName;
    /**
     * Holds the day of month in Hebrew numerals, then the month name with the prefix ב; null
     * outside 1 to 49.
     */
    public String hebrewDate;

    /**
     * Holds the value last passed to setDay; the location constructor can leave it below 1 or
     * above 49.
     */
    public int omerDay;

    /**
     * One entry per SettingsUtil.Location, indexed by its ordinal.
     */
    public DayTimes[] times = new DayTimes[SettingsUtil.LOCATIONS_COUNT];
    /**
     * Gets a fresh object on each setDay; all four texts stay null outside 1 to 49.
     */
    public BrachaDay bracha;
    public String mida;

    // Latitude and longitude of each SettingsUtil.Location, indexed by its ordinal (elevation 0).
    private static final double[][] LOCATION_COORDINATES = {
            {29.5577, 34.9519}, // EILAT
            {31.2518, 34.7913}, // BEER_SHEVA
            {31.7683, 35.2137}, // JERUSALEM
            {32.0853, 34.7818}, // TEL_AVIV
            {32.7940, 34.9896}, // HAIFA
            {32.7922, 35.5312}, // TIBERIAS
            {33.2074, 35.5697}  // KIRYAT_SHMONA
    };

    /**
     * Each index 0 to 6 serves both for the day within a week and for the week itself.
     */
    private static final String[] SEFIROT = {"חסד", "גבורה", "תפארת", "נצח", "הוד", "יסוד", "מלכות"};

    // Number words of the count, indexed by the digit. UNITS[0] and TENS[0] are never used.
    private static final String[] UNITS = {"", "אחד", "שנים", "שלשה", "ארבעה", "חמשה", "ששה", "שבעה", "שמונה", "תשעה"};
    private static final String[] TENS = {"", "עשר", "עשרים", "שלשים", "ארבעים"};

    // constructor for init data of a given omer day
    public OmerDay(int omerDay) {
        // Gives the times for every location at once, so no location is needed here.
        setDay(omerDay);
    }

    // constructor for init day from current time
    public OmerDay(SettingsUtil.Location location) {


        // Both calendars use the default time zone, so diff below is plain elapsed milliseconds.
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        Calendar calendarStart = Calendar.getInstance(TimeZone.getDefault());

        // Each location sets its own start instant; the cases differ only in the minute.
        switch (location) {
            case EILAT:
                calendarStart.set(2022, 3, 16, 19, 32, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);
                break;
            case BEER_SHEVA:
                calendarStart.set(2022, 3, 16, 19, 35, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);
                break;
            case JERUSALEM:
                calendarStart.set(2022, 3, 16, 19, 34, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);
                break;
            case TEL_AVIV:
                calendarStart.set(2022, 3, 16, 19, 36, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);
                break;
            case HAIFA:
                calendarStart.set(2022, 3, 16, 19, 36, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);
                break;
            case TIBERIAS:
                calendarStart.set(2022, 3, 16, 19, 34, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);
                break;
            case KIRYAT_SHMONA:
                calendarStart.set(2022, 3, 16, 19, 34, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);
                break;
        }

        // Is negative when now is before the start instant.
        long diff = now.getTime().getTime() - calendarStart.getTime().getTime();

        // toDays truncates toward zero, so each side of the start needs its own offset: 30 hours
        // after the start gives 1 + 1 = day 2, and 30 hours before it gives -1 - 1 = -2.
        if (now.before(calendarStart)) {
            omerDay = (int) TimeUnit.MILLISECONDS.toDays(diff) - 1;
        } else {
            omerDay = (int) TimeUnit.MILLISECONDS.toDays(diff) + 1;
            // Only days 1 to 50 get the nightfall check; any other value goes straight to the
            // final setDay.
            if (omerDay <= 50 && omerDay >= 1) {
                // The times must be filled before the check below reads them for this location.
                setDay(omerDay);

                // before the stars come out the previous day still counts
                if (this.times[location.ordinal()].outOfStars.after(now.getTime())) {
                    // setDay updates omerDay, so the final call below keeps the decremented day.
                    setDay(omerDay -1);
                }
            }
        }

        // Runs on every path. On the in-range path it repeats the last setDay with the same value.
        // Before the start it fills only the times, for a negative day, and leaves the text fields
        // null.
        setDay(omerDay);
    }

    /**
     * Fills every field for the given day. Any int is accepted: the times are set for every day,
     * while the Hebrew date, holiday, shabaton, mida and count texts exist only for days 1 to 49.
     */
    public void setDay(int day) {
        omerDay = day;

        // Day N begins at nightfall of April 15 + N, so its times are those of that civil date.
        // Calendar is lenient, so April 45 is May 15.
        TimeZone israel = TimeZone.getTimeZone("Asia/Jerusalem");
        // Each location's coordinates are taken from LOCATION_COORDINATES by ordinal, so that
        // table must follow the enum's order and length.
        for (SettingsUtil.Location location : SettingsUtil.Location.values()) {
            double[] coordinates = LOCATION_COORDINATES[location.ordinal()];
            ComplexZmanimCalendar zmanim = new ComplexZmanimCalendar(
                    new GeoLocation(location.name(), coordinates[0], coordinates[1], 0, israel));
            // clear() drops the current time's fields, so seconds and milliseconds start at zero.
            Calendar date = Calendar.getInstance(israel);
            date.clear();
            date.set(2022, Calendar.APRIL, 15 + day, 12, 0, 0);
            zmanim.setCalendar(date);

            // Each time is rounded to the nearest minute: half a minute is added and the seconds
            // are dropped. One Calendar is reused for all three times.
            Calendar rounded = Calendar.getInstance(israel);
            // For example, a dawn at 04:31:40 becomes 04:32:10 and reads 04:32, while 04:31:20
            // becomes 04:31:50 and reads 04:31.
            rounded.setTimeInMillis(zmanim.getAlosHashachar().getTime() + 30000);
            int dawnHour = rounded.get(Calendar.HOUR_OF_DAY);
            int dawnMinute = rounded.get(Calendar.MINUTE);
            rounded.setTimeInMillis(zmanim.getSunset().getTime() + 30000);
            int sunsetHour = rounded.get(Calendar.HOUR_OF_DAY);
            int sunsetMinute = rounded.get(Calendar.MINUTE);
            rounded.setTimeInMillis(zmanim.getTzaisBaalHatanya().getTime() + 30000);
            int outHour = rounded.get(Calendar.HOUR_OF_DAY);
            int outMinute = rounded.get(Calendar.MINUTE);

            // DayTimes rebuilds the Dates from these hour and minute parts in the default time
            // zone.
            times[location.ordinal()] = new DayTimes(2022, Calendar.APRIL, 15 + day,
                    dawnHour, dawnMinute, sunsetHour, sunsetMinute, outHour, outMinute);
        }

        // Every field is reset, so an OmerDay set to another day keeps nothing of it.
        bracha = new BrachaDay();
        mida = null;
        hebrewDate = null;
        holidayName = null;
        isHoliday = false;
        isShabaton = false;

        // Days 0 and 50 still get their times, which getTimesJson and the location constructor
        // use.
        if (day < 1 || day > 49) {
            return;
        }

        // Day 1 is 16 Nisan 5782, the day after 15 Nisan.
        JewishCalendar jewishCalendar = new JewishCalendar(5782, JewishCalendar.NISSAN, 15, true);
        jewishCalendar.setUseModernHolidays(true);
        // forward carries the date over from Nisan into Iyar and Sivan.
        jewishCalendar.forward(Calendar.DATE, day);

        HebrewDateFormatter formatter = new HebrewDateFormatter();
        formatter.setHebrewFormat(true);
        formatter.setUseGershGershayim(true);

        // CalendarAdapter splits the date on these exact month spellings.
        String month;
        // Days 1 to 49 fall only in Nisan, Iyar or Sivan, so the default branch covers Sivan
        // alone.
        switch (jewishCalendar.getJewishMonth()) {
            case JewishCalendar.NISSAN:
                month = "ניסן";
                break;
            case JewishCalendar.IYAR:
                month = "אייר";
                break;
            default:
                month = "סיוון";
                break;
        }
        // The day number is written in Hebrew letters with geresh or gershayim, as set on the
        // formatter above.
        hebrewDate = formatter.formatHebrewNumber(jewishCalendar.getJewishDayOfMonth()) + " ב" + month;

        // The formatters return an empty string when there is nothing to name.
        holidayName = formatter.formatYomTov(jewishCalendar);
        if (holidayName.isEmpty()) {
            holidayName = formatter.formatRoshChodesh(jewishCalendar);
        }
        if (holidayName.isEmpty()) {
            holidayName = null;
        }
        isHoliday = holidayName != null;
        // Shabbat or Yom Tov
        isShabaton = jewishCalendar.isAssurBemelacha();

        // Day 9 gives (9-1)%7 = 1 and (9-1)/7 = 1, so גבורה שבגבורה; day 49 gives index 6 twice,
        // so מלכות שבמלכות.
        mida = SEFIROT[(day - 1) % 7] + " שב" + SEFIROT[(day - 1) / 7];

        String count = getDaysText(day);
        // Day 17 gives the count שבעה עשר יום, with weeks 2 and daysLeft 3, so the clause is שהם
        // שני שבועות ושלשה ימים.
        int weeks = day / 7;
        int daysLeft = day % 7;

        // Before the first week there is no weeks clause, and no commas around it.
        if (weeks == 0) {
            bracha.ashkenaz = "היום " + count + " בעומר.";
            bracha.sefard = "היום " + count + " לעומר.";
            bracha.edotHamizrach = "היום " + count + " לעומר.";
            bracha.teiman = "היום " + count + " בעומר.";
        } else {
            String weeksText;
            // weeks is at most 7, reached on day 49, so it stays within UNITS.
            if (weeks == 1) {
                weeksText = "שבוע אחד";
            } else if (weeks == 2) {
                weeksText = "שני שבועות";
            } else {
                weeksText = UNITS[weeks] + " שבועות";
            }
            String weeksClause = "שהם " + weeksText;
            // On a whole number of weeks, such as day 14, the clause ends at the weeks.
            if (daysLeft > 0) {
                weeksClause += " ו" + getDaysText(daysLeft);
            }

            // The four variants differ only in the preposition (ב or ל) and in where the weeks
            // clause and its commas go.
            bracha.ashkenaz = "היום " + count + ", " + weeksClause + ", בעומר.";
            bracha.sefard = "היום " + count + " " + weeksClause + " לעומר.";
            bracha.edotHamizrach = "היום " + count + " לעומר, " + weeksClause + ".";
            bracha.teiman = "היום " + count + " בעומר, " + weeksClause + ".";
        }
    }

    // The number of days in words, for 1 to 49: "יום אחד", "שני ימים", "<n> ימים" up to 10 and
    // "<n> יום" from 11.
    private static String getDaysText(int days) {
        // Each branch covers one range of days, so their order matters: 1, 2, 3 to 9, 10, 11 to
        // 19, round tens, then tens with units.
        if (days == 1) {
            return "יום אחד";
        } else if (days == 2) {
            return "שני ימים";
        } else if (days < 10) {
            return UNITS[days] + " ימים";
        } else if (days == 10) {
            return "עשרה ימים";
        } else if (days < 20) {
            // For 13, this joins UNITS[3] and TENS[1] into שלשה עשר יום.
            return UNITS[days - 10] + " " + TENS[1] + " יום";
        } else if (days % 10 == 0) {
            return TENS[days / 10] + " יום";
        } else {
            // For 25, this joins UNITS[5] and TENS[2] into חמשה ועשרים יום, with the units first.
            return UNITS[days % 10] + " ו" + TENS[days / 10] + " יום";
        }
    }

    /**
     * Joins the day's count text and its mida with a newline. SEFARD and HABAD share one text, and
     * EDOT_HAMIZRACH and SHAMI share another.
     */
    public static String getDayBrachaOfNosach(OmerDay od, SettingsUtil.Nosach nosach) {
        StringBuilder sb = new StringBuilder();
        switch (nosach) {
            case ASHKENAZ:
                sb.append(od.bracha.ashkenaz);
                sb.append("\n");
                sb.append(od.mida);
                break;
            case SEFARD:
            case HABAD:
                sb.append(od.bracha.sefard);
                sb.append("\n");
                sb.append(od.mida);
                break;
            case EDOT_HAMIZRACH:
            case SHAMI:
                sb.append(od.bracha.edotHamizrach);
                sb.append("\n");
                sb.append(od.mida);
                break;
            case BALADI:
                sb.append(od.bracha.teiman);
                sb.append("\n");
                sb.append(od.mida);
                break;
        }
        return sb.toString();
    }

    /**
     * Builds a new OmerDay for each day 0 through 49, each computing its own times, and returns an
     * object with a days array. If any exception is thrown, it prints the trace and returns null.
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

    /**
     * Writes the text fields, then one entry per location in enum order, with times formatted as
     * year-month-day hour:minute in the default time zone.
     */
    private static JSONObject getDayJSONObject(OmerDay day) throws JSONException {
        JSONObject dayObj = new JSONObject();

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

        // times.length equals the location count, so j is also the ordinal used below.
        for (int j = 0; j < day.times.length; j++) {
            JSONObject timeObj = new JSONObject();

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

    /**
     * Is an inner class, so each instance belongs to the OmerDay whose setDay created it.
     */
    public class BrachaDay {
        public String teiman;
        public String ashkenaz;
        public String edotHamizrach;
        public String sefard;
    }

    /**
     * Holds the three times of one civil day for one location.
     */
    public class DayTimes {
        public Date dawnTime;
        public Date sunsetTime;
        public Date outOfStars;

        public DayTimes(int year,int month, int day, int hourDawn, int minuteDawn, int hourEvening, int minuteEvening, int hourOut, int minuteOut ) { // month zero based
            // Starts from the current time, but each set call below overwrites every field down to
            // seconds, and milliseconds are zeroed, so nothing of the current time remains.
            Calendar c = Calendar.getInstance(TimeZone.getDefault());

            // Calendar is lenient, so a day number past the end of the month rolls into the next
            // month, which setDay relies on.
            c.set(year, month, day, hourDawn, minuteDawn, 0);
            c.set(Calendar.MILLISECOND, 0);
            dawnTime = c.getTime();
            c.set(year, month, day, hourEvening, minuteEvening, 0);
            c.set(Calendar.MILLISECOND, 0);
            sunsetTime = c.getTime();
            c.set(year, month, day, hourOut, minuteOut, 0);
            c.set(Calendar.MILLISECOND, 0);
            outOfStars = c.getTime();
        }
    }
}
