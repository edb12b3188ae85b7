package unnamed;

import android.icu.util.ChineseCalendar;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Converts Gregorian (solar) dates to the Chinese lunar calendar for the date watermarks, on top of
 * the platform's {@link ChineseCalendar}. Lunar years are numbered by the Gregorian year in which
 * they begin; months count from 1 in the order they occur, a leap month included.
 */
public final class LunarCalendar {
    private static final String TAG = "LunarCalendar";

    /**
     * Gregorian year = ChineseCalendar extended year - this offset.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    /**
     * This is indexed by ChineseCalendar.MONTH, which counts from 0: month 0 is "正" and month 11
     * is "腊".
     */
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    /**
     * Day texts are built from these digits: 5 gives "初五", 15 gives "十五", 25 gives "廿五".
     */
    private static final String[] DAY_DIGITS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private LunarCalendar() {
    }

    /**
     * A Gregorian date: year, month (1-12) and day.
     */
    public static final class SolarDate {
        public int year;
        public int month;
        public int day;
    }

    /**
     * A Gregorian date to convert (year, month, day), which also receives the lunar month and day
     * as Chinese text: the month without "月" (e.g. "正", "闰四") and the day (e.g. "初一").
     */
    public static final class LunarDate {
        public int year;
        public int month;
        public int day;
        public String lunarMonth;
        public String lunarDay;
    }

    /**
     * A lunar date as numbers: the lunar year, the month's place in that year (1-based, a leap
     * month counted) and the day.
     */
    public static final class LunarDate2 {
        public int year;
        public int month;
        public int day;
    }

    /**
     * Converts a Gregorian date to the lunar month and day texts.
     *
     * @param solarDate the Gregorian date
     * @param lunarDate receives lunarMonth and lunarDay
     */
    public static void convert(SolarDate solarDate, LunarDate lunarDate) {
        ChineseCalendar calendar = toChinese(solarDate.year, solarDate.month, solarDate.day);
        int month = calendar.get(ChineseCalendar.MONTH);
        boolean isLeap = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        // The Gregorian date is copied back unchanged. Only lunarMonth and lunarDay are lunar.
        lunarDate.year = solarDate.year;
        lunarDate.month = solarDate.month;
        lunarDate.day = solarDate.day;
        // A leap month keeps the number of the month it follows: a leap fourth month gives "闰四".
        lunarDate.lunarMonth = (isLeap ? "闰" : "") + MONTH_NAMES[month];
        lunarDate.lunarDay = getDayName(calendar.get(ChineseCalendar.DAY_OF_MONTH));
    }

    /**
     * Converts a Gregorian date to the lunar year, month and day.
     *
     * @param solar the Gregorian date (year, month 1-12, day)
     * @param lunar receives the lunar date
     */
    public static void solarToLunar(LunarDate solar, LunarDate2 lunar) {
        ChineseCalendar calendar = toChinese(solar.year, solar.month, solar.day);
        // For example, an extended year of 4661 gives lunar year 2024.
        lunar.year = calendar.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        lunar.day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
        int targetMonth = calendar.get(ChineseCalendar.MONTH);
        int targetLeap = calendar.get(ChineseCalendar.IS_LEAP_MONTH);
        // This walks from the first month of the lunar year, counting places. In a year with a
        // leap fourth month, the fifth month is at place 6. The target lies in this same year, so
        // the loop ends.
        ChineseCalendar walker = firstDayOfYear(lunar.year);
        int place = 1;
        while (walker.get(ChineseCalendar.MONTH) != targetMonth
                || walker.get(ChineseCalendar.IS_LEAP_MONTH) != targetLeap) {
            walker.add(ChineseCalendar.MONTH, 1);
            place++;
        }
        lunar.month = place;
    }

    /**
     * Names the months of a lunar year in order, a leap month included, e.g. "正月", ..., "闰四月", ...,
     * "腊月".
     *
     * @param lunarYear the lunar year, numbered by the Gregorian year in which it begins
     * @return 12 or 13 month names
     */
    public static ArrayList<String> getMonthList(int lunarYear) {
        ArrayList<String> names = new ArrayList<>(13);
        ChineseCalendar walker = firstDayOfYear(lunarYear);
        int extendedYear = walker.get(ChineseCalendar.EXTENDED_YEAR);
        // The walk stops on entering the next lunar year, which gives 12 names, or 13 with a leap
        // month.
        while (walker.get(ChineseCalendar.EXTENDED_YEAR) == extendedYear) {
            boolean isLeap = walker.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
            names.add((isLeap ? "闰" : "") + MONTH_NAMES[walker.get(ChineseCalendar.MONTH)] + "月");
            walker.add(ChineseCalendar.MONTH, 1);
        }
        return names;
    }

    private static ChineseCalendar toChinese(int year, int month, int day) {
        ChineseCalendar calendar = new ChineseCalendar();
        // GregorianCalendar counts months from 0, hence month - 1. Noon keeps time-zone offsets
        // from moving the instant into another day.
        calendar.setTimeInMillis(new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis());
        return calendar;
    }

    private static ChineseCalendar firstDayOfYear(int lunarYear) {
        ChineseCalendar calendar = new ChineseCalendar();
        // Clearing drops the current time's fields, so only the fields set below decide the date.
        calendar.clear();
        calendar.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        calendar.set(ChineseCalendar.MONTH, 0);
        calendar.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        calendar.set(ChineseCalendar.DAY_OF_MONTH, 1);
        // This forces the fields to be resolved now, so later get and add calls start from that
        // first day.
        calendar.getTimeInMillis();
        return calendar;
    }

    private static String getDayName(int day) {
        // Days run from 1 to 30. Day 20 and day 30 get their own words instead of digit pairs.
        if (day <= 10) {
            return "初" + DAY_DIGITS[day];
        } else if (day < 20) {
            return "十" + DAY_DIGITS[day - 10];
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + DAY_DIGITS[day - 20];
        } else {
            return "三十";
        }
    }
}
