package com.melleria.sefirathaomer;

import com.melleria.sefirathaomer.util.SettingsUtil;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class OmerDay {

    public boolean isShabaton;
    public boolean isHoliday;
    public String holidayName;
    public String hebrewDate;

    public int omerDay;

    /**
     * One entry per SettingsUtil.Location, indexed by its ordinal. The size 7 matches the seven
     * locations handled in the constructor's switch.
     */
    public DayTimes[] times = new DayTimes[7];
    public BrachaDay bracha;
    public String mida;

    // constructor for init data of a given omer day
    public OmerDay(int omerDay) {
        setDay(omerDay);
    }

    // constructor for init day from current time
    public OmerDay(SettingsUtil.Location location) {


        Calendar kretChecker = Calendar.getInstance(TimeZone.getDefault());
        Calendar calendarStart = Calendar.getInstance(TimeZone.getDefault());

        // Month 3 is April, because Calendar months are zero based. A location with no case leaves
        // the start at the current time, so the count comes out as day 1.
        switch (location) {
            case EILAT:
                calendarStart.set(2022, 3, 16, 19, 32, 0);
                // set() keeps the milliseconds taken from the current time, so they are cleared to
                // make the start exact.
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

        long diff = kretChecker.getTime().getTime() - calendarStart.getTime().getTime();

        if (kretChecker.before(calendarStart)) {
            // toDays truncates toward zero. Half a day before the start gives 0 - 1 = -1, so any
            // time before the start stays below 1.
            omerDay = (int) TimeUnit.MILLISECONDS.toDays(diff) - 1;
        } else {
            // Day 1 covers the first 24 hours from the start. For example, 2.5 days after the
            // start gives 2 + 1 = day 3.
            omerDay = (int) TimeUnit.MILLISECONDS.toDays(diff) + 1;
            if (omerDay <= 49 && omerDay >= 1) {
                setDay(omerDay);

                // before the stars come out the previous day still counts
                if (this.times[location.ordinal()].outOfStars.after(kretChecker.getTime())) {
                    setDay(omerDay -1);
                }
            }
        }

        setDay(omerDay);
    }

    public static String getDayBrachaOfNosach(OmerDay od, SettingsUtil.Nosach nosach) {
        StringBuilder sb = new StringBuilder();
        // A nosach with no case returns an empty string.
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

    public class BrachaDay {
        public String teiman;
        public String ashkenaz;
        public String edotHamizrach;
        public String sefard;
    }

    public class DayTimes {
        public Date dawnTime;
        public Date sunsetTime;
        public Date outOfStars;

        /**
         * Times are read in the default time zone. Each set() overwrites every date and time
         * field, so one Calendar can be reused for all three times.
         */
        public DayTimes(int year,int month, int day, int hourDawn, int minuteDawn, int hourEvening, int minuteEvening, int hourOut, int minuteOut ) { // month zero based
            Calendar c = Calendar.getInstance(TimeZone.getDefault());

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
