/*
 * Checks OmerDay against fixed facts of one count in Israel. The facts are which day is current
 * for a location at a given wall clock, the mida and four bracha texts of sample days, the
 * nightfall of day 1 per location, Hebrew dates, holidays and shabaton days, and the JSON of
 * times. Only the first test moves the JVM clock, with FakeClock; the others build days by number.
 */
package com.melleria.sefirathaomer;

import static com.melleria.sefirathaomer.util.SettingsUtil.Location.*;
import static org.junit.Assert.*;

import com.melleria.sefirathaomer.util.SettingsUtil.Location;
import java.text.SimpleDateFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OmerDayTest {
    /**
     * Formats to the minute, so times are compared without seconds.
     */
    private static final SimpleDateFormat MIN = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Test
    public void dayFollowsClockAndNightfallOfTheLocation() throws Exception {
        // At this clock Eilat is past nightfall and counts day 11, while Tel Aviv and Jerusalem
        // still count day 10.
        FakeClock.set("2022-04-26 19:40:00");
        OmerDay eilat = new OmerDay(EILAT);
        assertEquals(11, eilat.omerDay);
        assertEquals("נצח שבגבורה", eilat.mida);
        assertEquals(10, new OmerDay(TEL_AVIV).omerDay);
        assertEquals(10, new OmerDay(JERUSALEM).omerDay);
        // Minutes before Jerusalem's first nightfall, the number is below 1.
        FakeClock.set("2022-04-16 19:33:00");
        assertTrue(new OmerDay(JERUSALEM).omerDay < 1);
        FakeClock.set("2022-06-04 19:50:00");
        assertEquals(49, new OmerDay(JERUSALEM).omerDay);
        // Past the nightfall that follows day 49, the number goes above 49 instead of stopping
        // there.
        FakeClock.set("2022-06-04 20:30:00");
        assertTrue(new OmerDay(JERUSALEM).omerDay > 49);
    }

    @Test
    public void countTextsAndMida() {
        // Each row holds the day, the mida, then the ashkenaz, sefard, edot hamizrach and teiman
        // texts. Days 1, 7, 8 and 49 cover a single day, a whole week, a week and a day, and the
        // last day.
        String[][] expected = {
                {"1", "חסד שבחסד", "היום יום אחד בעומר.", "היום יום אחד לעומר.", "היום יום אחד לעומר.", "היום יום אחד בעומר."},
                {"7", "מלכות שבחסד", "היום שבעה ימים, שהם שבוע אחד, בעומר.", "היום שבעה ימים שהם שבוע אחד לעומר.",
                        "היום שבעה ימים לעומר, שהם שבוע אחד.", "היום שבעה ימים בעומר, שהם שבוע אחד."},
                {"8", "חסד שבגבורה", "היום שמונה ימים, שהם שבוע אחד ויום אחד, בעומר.",
                        "היום שמונה ימים שהם שבוע אחד ויום אחד לעומר.", "היום שמונה ימים לעומר, שהם שבוע אחד ויום אחד.",
                        "היום שמונה ימים בעומר, שהם שבוע אחד ויום אחד."},
                {"49", "מלכות שבמלכות", "היום תשעה וארבעים יום, שהם שבעה שבועות, בעומר.",
                        "היום תשעה וארבעים יום שהם שבעה שבועות לעומר.", "היום תשעה וארבעים יום לעומר, שהם שבעה שבועות.",
                        "היום תשעה וארבעים יום בעומר, שהם שבעה שבועות."}};
        for (String[] e : expected) {
            OmerDay d = new OmerDay(Integer.parseInt(e[0]));
            // The day is in both arrays, so a failure message shows which day differs.
            assertArrayEquals(e, new String[]{e[0], d.mida, d.bracha.ashkenaz, d.bracha.sefard,
                    d.bracha.edotHamizrach, d.bracha.teiman});
        }
    }

    @Test
    public void calendarFacts() {
        // The nightfall of day 1 for each location, indexed by Location ordinal.
        String[] start = {"19:32", "19:35", "19:34", "19:36", "19:36", "19:34", "19:34"};
        OmerDay first = new OmerDay(1);
        for (Location l : Location.values()) {
            assertEquals(l.name(), "2022-04-16 " + start[l.ordinal()], MIN.format(first.times[l.ordinal()].outOfStars));
        }
        // day: hebrew date, holiday name, shabaton
        Object[][] days = {{6, "כ״א בניסן", "פסח", true}, {7, "כ״ב בניסן", "אסרו חג", true}, {8, "כ״ג בניסן", null, false},
                {14, "כ״ט בניסן", null, true}, {15, "ל׳ בניסן", "ראש חודש אייר", false},
                {16, "א׳ באייר", "ראש חודש אייר", false}, {33, "י״ח באייר", "ל״ג בעומר", false},
                {44, "כ״ט באייר", null, false}, {45, "א׳ בסיוון", "ראש חודש סיון", false}};
        // Days 15 and 16 share one holiday name, day 44 has none, and day 14 is a shabaton with no
        // holiday name, so isShabaton and holidayName are checked apart.
        for (Object[] e : days) {
            OmerDay d = new OmerDay((Integer) e[0]);
            assertArrayEquals(e, new Object[]{d.omerDay, d.hebrewDate, d.holidayName, d.isShabaton});
            // isHoliday must be true exactly when a holiday name is set.
            assertEquals(e[2] != null, d.isHoliday);
        }
    }

    @Test
    public void timesJsonHasFiftyDaysOfSevenLocations() throws Exception {
        JSONArray days = new JSONObject(OmerDay.getTimesJson()).getJSONArray("days");
        assertEquals(50, days.length());
        // Entry i is day i, from 0 to 49. Each entry has one time per location in ordinal order,
        // equal to the minute to what OmerDay(i) computes.
        for (int i = 0; i < 50; i++) {
            JSONObject day = days.getJSONObject(i);
            JSONArray times = day.getJSONArray("times");
            assertEquals(i, day.getInt("day"));
            assertEquals(7, times.length());
            for (Location l : Location.values()) {
                assertEquals(l.name(), times.getJSONObject(l.ordinal()).getString("location"));
                assertEquals(MIN.format(new OmerDay(i).times[l.ordinal()].outOfStars),
                        times.getJSONObject(l.ordinal()).getString("out of stars"));
            }
        }
        JSONObject first = days.getJSONObject(1);
        assertEquals("ט״ז בניסן", first.getString("hebrew date"));
        assertEquals("היום יום אחד לעומר.", first.getString("sefard bracha"));
        // Day 0, before the count, has no Hebrew date field.
        assertFalse(days.getJSONObject(0).has("hebrew date"));
    }
}
