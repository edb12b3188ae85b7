/*
 * Tests LunarCalendar's three entry points: convert gives month and day texts, solarToLunar gives
 * a numeric year, month and day, and getMonthList gives a year's month names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The lunar date of the date watermark: month and day texts, a leap month counted in its year, and years
 * numbered by the Gregorian year in which they begin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LunarCalendarTest {
    /**
     * Builds a fresh input and output on each call, so each assertion converts again.
     */
    private static LunarCalendar.LunarDate texts(int year, int month, int day) {
        LunarCalendar.SolarDate solar = new LunarCalendar.SolarDate();
        solar.year = year;
        solar.month = month;
        solar.day = day;
        LunarCalendar.LunarDate lunar = new LunarCalendar.LunarDate();
        LunarCalendar.convert(solar, lunar);
        return lunar;
    }

    @Test
    public void namesLeapMonthsAndEachKindOfDay() {
        assertEquals("闰四", texts(2020, 5, 23).lunarMonth);
        assertEquals("初一", texts(2020, 5, 23).lunarDay);
        // Feb 7 is day 14, so Feb 13 is day 20 and Feb 18 is day 25, covering three forms of the
        // day text.
        assertEquals("十四", texts(2020, 2, 7).lunarDay);
        assertEquals("二十", texts(2020, 2, 13).lunarDay);
        assertEquals("廿五", texts(2020, 2, 18).lunarDay);
        // Jan 24, 2020 is the last day of the twelfth month, which has 30 days here.
        assertEquals("腊", texts(2020, 1, 24).lunarMonth);
        assertEquals("三十", texts(2020, 1, 24).lunarDay);
    }

    @Test
    public void countsTheLeapMonthInTheMonthsPlaceAndDatesBeforeNewYearInThePreviousYear() {
        LunarCalendar.LunarDate solar = new LunarCalendar.LunarDate();
        solar.year = 2020;
        solar.month = 6;
        solar.day = 21;
        LunarCalendar.LunarDate2 lunar = new LunarCalendar.LunarDate2();
        LunarCalendar.solarToLunar(solar, lunar);
        assertEquals(2020, lunar.year);
        // June 21 begins the month after 2020's leap fourth month; counting the leap month as 5
        // makes this month 6.
        assertEquals(6, lunar.month);
        assertEquals(1, lunar.day);

        solar.month = 1;
        solar.day = 24;
        LunarCalendar.solarToLunar(solar, lunar);
        // As the last day before the lunar new year, Jan 24 still belongs to the year that began
        // in 2019.
        assertEquals(2019, lunar.year);
        assertEquals(12, lunar.month);
        assertEquals(30, lunar.day);
    }

    @Test
    public void aYearWithALeapMonthHasThirteenMonthNames() {
        List<String> leapYear = LunarCalendar.getMonthList(2020);
        assertEquals(13, leapYear.size());
        assertEquals("正月", leapYear.get(0));
        // The leap month sits right after the fourth month and pushes each later month one index
        // up.
        assertEquals("闰四月", leapYear.get(4));
        assertEquals("腊月", leapYear.get(12));
        assertEquals(12, LunarCalendar.getMonthList(2021).size());
    }
}
