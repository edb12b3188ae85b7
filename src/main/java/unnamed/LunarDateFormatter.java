/*
 * Turns a pattern string into Chinese calendar text. format2 reads the fields the caller sets
 * (text, year, month, day, hour and birthDate), replaces pattern tokens one after another, and
 * writes the result back into text. The Gregorian date is converted through
 * LunarCalendar.solarToLunar, and the lunar year, month and day it yields feed the animal, lunar
 * month name and lunar day tokens. Stem-and-branch tokens for year, month, day and hour are worked
 * out by arithmetic over the stem, branch and sixty-entry cycle tables. computeSolarTermDates
 * supplies each year's term dates, which decide where a year or month boundary falls. Several
 * tokens read the current clock or the shared calendar field instead of the set date.
 */
package unnamed;

import android.text.TextUtils;

import com.huawei.secure.android.common.util.LogsUtil;
import com.huawei.secure.android.common.util.SafeString;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds both the inputs and the lookup tables for format2. All fields are public and mutable, and
 * every call to format2 overwrites text, lunarYear, lunarMonth, lunarDay and monthNames, so a
 * caller reusing one instance must set text again before each call.
 */
public final class LunarDateFormatter {
    /**
     * Log tag used when a term date fails to parse.
     */
    public static final String TAG = "WM_" + LunarDateFormatter.class.getSimpleName();
    /**
     * Shared instance created when the class loads; its fields carry over from one call to the
     * next.
     */
    public static LunarDateFormatter INSTANCE = new LunarDateFormatter();
    /**
     * Holds the pattern on input and the formatted result after format2; it must be non-null
     * before the call, because format2 calls contains on it straight away.
     */
    public String text;
    public int year;
    public int month;
    public int day;
    public int hour;
    /**
     * Filled by format2 from LunarCalendar.solarToLunar; values from an earlier call stay until
     * the next one.
     */
    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;
    /**
     * Lunar month names for lunarYear, from LunarCalendar.getMonthList; the N token reads entry
     * lunarMonth - 1.
     */
    public ArrayList<String> monthNames;
    /**
     * Optional. YY and NN are replaced only when it is non-null, but the z and Z passes format it
     * directly, so it must be set whenever the pattern holds those letters.
     */
    public Date birthDate;
    /**
     * The index equals the digit, so c - '0' maps a year digit straight to its character, and
     * index 10 gives the tens character used for 初十.
     */
    public String[] CHINESE_DIGITS = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /**
     * Ten stems here and twelve branches below; the year, month, day and hour tokens index them
     * modulo 10 and 12.
     */
    public String[] HEAVENLY_STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    public String[] EARTHLY_BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    /**
     * Sixty entries pairing stem i % 10 with branch i % 12; the ee token picks one entry per day
     * of year.
     */
    public String[] SEXAGENARY_CYCLE = {
            "甲子","乙丑","丙寅","丁卯","戊辰","己巳","庚午","辛未","壬申","癸酉",
            "甲戌","乙亥","丙子","丁丑","戊寅","己卯","庚辰","辛巳","壬午","癸未",
            "甲申","乙酉","丙戌","丁亥","戊子","己丑","庚寅","辛卯","壬辰","癸巳",
            "甲午","乙未","丙申","丁酉","戊戌","己亥","庚子","辛丑","壬寅","癸卯",
            "甲辰","乙巳","丙午","丁未","戊申","己酉","庚戌","辛亥","壬子","癸丑",
            "甲寅","乙卯","丙辰","丁巳","戊午","己未","庚申","辛酉","壬戌","癸亥"
    };

    /**
     * Created with the current time in the constructor; ee and II read its day of year, and the DD
     * pass resets it to now.
     */
    public Calendar calendar;

    /**
     * Computes a year's 24 term dates as zero-padded MM-dd strings, ordered from February's first
     * term. Index i falls in month 2 + i / 2, and indices 22 and 23 wrap to January. Each day is
     * (int)(Y * 0.2422 + D) - Y / 4, where Y is the two-digit year and D comes from the century
     * row of F; the listed exceptions then shift it by one day. For 2024, index 0 uses Y = 23 and
     * D = 3.87: (int)(9.44) - 5 = 4, giving 02-04.
     */
    public static String[] computeSolarTermDates(final int year) {
        double[][] F = new double[][]{
                {4.6295, 19.4599, 6.3826, 21.4155, 5.59, 20.888,
                        6.318, 21.86, 6.5, 22.2,
                        7.928, 23.65, 8.35, 23.95,
                        8.44, 23.822, 9.098, 24.218, 8.218, 23.08,
                        7.9, 22.6, 6.11, 20.84},
                {3.87, 18.73, 5.63, 20.646, 4.81, 20.1,
                        5.52, 21.04, 5.678, 21.37,
                        7.108, 22.83, 7.5, 23.13,
                        7.646, 23.042, 8.318, 23.438, 7.438, 22.36,
                        7.18, 21.94, 5.4055, 20.12}
        };
        String[] solarTermDate = new String[24];
        for (int i = 0; i < 24; i++) {
            double D;
            // Row 1 of F serves years from 2000 on, and row 0 serves earlier years.
            D = (year >= 2000) ? F[1][i] : F[0][i];
            // For years divisible by 4, indices 0, 1, 22 and 23 use the previous year's last two
            // digits in the formula.
            int Y = (year % 4 == 0 || year % 100 == 0 || year % 400 == 0) && (i == 0 || i == 22 || i == 23 || i == 1) ?
                    year - 1 : year;
            // Only the last two digits enter the formula. For 2024 at index 2, Y is 24 and D is
            // 5.63, so (int)(11.44) - 24 / 4 = 5 and the result is 03-05.
            Y = Y % 100;

            int L = (int) (Y * 0.2422 + D) - Y / 4;
            // 几个特殊的年份节气
            HashMap<Integer, Integer> specialYearBackOne = new HashMap<Integer, Integer>();
            // Both maps are keyed by term index and hold the one year in which that term moves a
            // day later (PlusOne) or a day earlier (BackOne); they are rebuilt on every pass of
            // the loop.
            HashMap<Integer, Integer> specialYearPlusOne = new HashMap<Integer, Integer>();
            specialYearPlusOne.put(3, 2084);
            specialYearPlusOne.put(7, 2008);
            specialYearPlusOne.put(10, 2016);
            specialYearPlusOne.put(12, 2002);
            specialYearPlusOne.put(17, 2089);
            specialYearPlusOne.put(18, 2089);
            specialYearPlusOne.put(19, 1978);
            specialYearPlusOne.put(23, 2082);
            specialYearBackOne.put(21, 2021);
            specialYearBackOne.put(1, 2026);
            specialYearBackOne.put(22, 2019);

            // A year matching the PlusOne entry for this index adds one day; otherwise a BackOne
            // match subtracts one. A null get means the index has no exception.
            L += specialYearPlusOne.get(i) != null && specialYearPlusOne.get(i) == year ? 1 : (
                    specialYearBackOne.get(i) != null && specialYearBackOne.get(i) == year ? -1 : 0);
            // There are two terms per month: i = 0 and 1 give month 2, i = 20 and 21 give month
            // 12, and i = 22 and 23 give 13, which is folded back to January.
            int month = 2 + i / 2;
            if (month == 13) {
                month = 1;
            }
            // Locale.ROOT keeps the digits ASCII, so the MM-dd strings compare and parse the same
            // way under any default locale.
            solarTermDate[i] = String.format(
                    Locale.ROOT, "%02d", month) + "-" + String.format(Locale.ROOT, "%02d", L);
        }
        return solarTermDate;
    }
    /**
     * Term names in calendar order starting with January's first term, matching the columns of
     * each SOLAR_TERM_DATES row; computeSolarTermDates instead starts in February.
     */
    public String[] SOLAR_TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
            "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
    /**
     * Entry i names the span from term i to term i + 1, and the last entry wraps from the December
     * term to the January one.
     */
    public String[] SOLAR_TERM_RANGES = {"小寒-大寒", "大寒-立春", "立春-雨水", "雨水-惊蛰", "惊蛰-春分", "春分-清明",
            "清明-谷雨", "谷雨-立夏", "立夏-小满", "小满-芒种", "芒种-夏至", "夏至-小暑",
            "小暑-大暑", "大暑-立秋", "立秋-处暑", "处暑-白露", "白露-秋分", "秋分-寒露",
            "寒露-霜降", "霜降-立冬", "立冬-小雪", "小雪-大雪", "大雪-冬至", "冬至-小寒"};
    /**
     * One comma-separated row per Gregorian year, indexed by year - 2019, each listing 24 MM-dd
     * dates in SOLAR_TERMS order; the t token reads it only for years from 2019 on.
     */
    public String[] SOLAR_TERM_DATES = {
            "01-05,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-24,11-08,11-22,12-07,12-22",
            "01-06,01-20,02-04,02-19,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-06,07-22,08-07,08-22,09-07,09-22,10-08,10-23,11-07,11-22,12-07,12-21",
            "01-05,01-20,02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21",
            "01-05,01-20,02-04,02-19,03-05,03-20,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-05,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-24,11-08,11-22,12-07,12-22",
            "01-06,01-20,02-04,02-19,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-06,07-22,08-07,08-22,09-07,09-22,10-08,10-23,11-07,11-22,12-06,12-21",
            "01-05,01-20,02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21",
            "01-05,01-20,02-04,02-18,03-05,03-20,04-05,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-05,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-06,01-20,02-04,02-19,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-06,07-22,08-07,08-22,09-07,09-22,10-08,10-23,11-07,11-22,12-06,12-21",
            "01-05,01-20,02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21",
            "01-05,01-20,02-04,02-18,03-05,03-20,04-05,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-05,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-06,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-22,07-07,07-23,08-08,08-23,09-08,09-23,10-09,10-24,11-08,11-23,12-07,12-22",
            "01-05,01-20,02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21",
            "01-05,01-20, 02-04,02-18,03-05,03-20,04-05,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-05,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-06,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-22,07-07,07-23,08-08,08-23,09-08,09-23,10-09,10-24,11-08,11-23,12-07,12-22",
            "01-05,01-20,02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-21",
            "01-05,01-20,02-04,02-18,03-05,03-20,04-05,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-05,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-06,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-22,07-07,07-23,08-08,08-23,09-08,09-23,10-09,10-24,11-08,11-23,12-07,12-22",
            "01-05,01-20,02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-20,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-22,10-08,10-23,11-07,11-22,12-07,12-21",
            "01-05,01-20,02-04,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-23,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-05,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-06,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-22,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-24,11-08,11-23,12-07,12-22",
            "01-05,01-20,02-03,02-18,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-22,10-08,10-23,11-07,11-22,12-07,12-21",
            "01-05,01-20,02-04,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-05,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-05,05-21,06-06,06-21,07-07,07-23,08-07,08-23,09-08,09-23,10-08,10-23,11-07,11-22,12-07,12-22",
            "01-06,01-20,02-04,02-19,03-06,03-21,04-05,04-20,05-06,05-21,06-06,06-21,07-07,07-23,08-08,08-23,09-08,09-23,10-08,10-24,11-08,11-22,12-07,12-22",
            "01-05,01-19,02-03,02-18,03-05,03-20,04-04,04-19,05-05,05-20,06-05,06-21,07-06,07-22,08-07,08-22,09-07,09-22,10-08,10-23,11-07,11-22,12-07,12-21",
            "01-05,01-20,02-03,02-18,03-05,03-20,04-04,04-20,05-05,05-21,06-05,06-21,07-07,07-22,08-07,08-23,09-07,09-23,10-08,10-23,11-07,11-22,12-07,12-22"
    };
    /**
     * Western sun signs, indexed from the one spanning late December to mid January; the c token
     * picks one from month * 100 + day.
     */
    public String[] ZODIAC_SIGNS = {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};

    public LunarDateFormatter() {
        calendar = Calendar.getInstance();
    }

    /**
     * Replaces the pattern letters in {@link #text} with the Chinese calendar values and returns the result.
     */
    public final String format2() {

        // Animal per lunar year, indexed by (lunarYear - 1900) % 12: lunar year 2024 gives 124 %
        // 12 = 4, which is 龙.
        String CHINESE_ZODIAC_LUNAR[] =
                {"鼠","牛","虎","兔","龙","蛇","马","羊","猴","鸡","狗","猪"};

        // Tokens are replaced one pass at a time in a fixed order, and each pass edits text in
        // place so later passes see earlier results. Multi-letter tokens such as YY, NN, II, ee,
        // DD and the longer Z runs go before their one-letter forms, so a shorter pass cannot
        // split them.
        if (this.text.contains("G")) {
            this.text = SafeString.replace(this.text, "G", "公元");
        }

        // t (e.g. 雨水-惊蛰)
        // 根据现在的 时分秒
        if (this.text.contains("t")) {
            // The term tables start at 2019; for earlier years the t token is simply removed.
            if (this.year >= 2019) {
                // The row follows this.year, while the match below uses today's date from the
                // clock, not the set month and day.
                String[] termDates = SOLAR_TERM_DATES[this.year - 2019].split(",");
                SimpleDateFormat target = new SimpleDateFormat("MM-dd");
                Date nowDate = new Date();

                boolean found = false;
                for (int i = 0; i < 24; i++) {
                    String date = termDates[i];
                    // Both sides are MM-dd, so a match means today is the day of term i, and that
                    // term's own name is used.
                    if(TextUtils.equals(target.format(nowDate),date)){
                        // today is the day of a solar term
                        this.text = SafeString.replace(this.text, "t", SOLAR_TERMS[i]);
                        found = true;
                        break;
                    }
                }

                // Otherwise find the span that holds now. Term dates parse as midnight of
                // this.year, and the loop keeps the last i with now strictly between term i and
                // term i + 1. On 2024-03-10 that is i = 4 (03-05 to 03-20), giving 惊蛰-春分.
                if(!found){
                    int num = 0;
                    SimpleDateFormat target2 = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date startDate = target2.parse(this.year + "-" + termDates[0]);
                        Date endDate = target2.parse(this.year + "-" + termDates[23]);
                        if(!nowDate.before(startDate) && !nowDate.after(endDate)) {
                            for (int i = 0; i < 23; i++) {
                                Date tempStartTime = target2.parse(this.year + "-" + termDates[i]);
                                Date tempEndTime = target2.parse(this.year + "-" + termDates[i + 1]);
                                if (nowDate.after(tempStartTime) && nowDate.before(tempEndTime)) {
                                    num = i;
                                }
                            }
                        }else {
                            // before the first or after the last solar term of the year
                            num = 23;
                        }
                    } catch (ParseException e) {
                        // After a parse failure num stays 0, so the 小寒-大寒 span is used.
                        LogsUtil.f(TAG, "ParseException: " + e.getMessage());
                    }

                    if (num >= 0 && num < SOLAR_TERM_RANGES.length) {
                        this.text = SafeString.replace(this.text, "t", SOLAR_TERM_RANGES[num]);
                    }
                }

            } else {
                this.text = SafeString.replace(this.text, "t", "");
            }
        }

        // The set Gregorian date goes in as gregorian, and solarToLunar fills info; its year,
        // month and day become the lunar fields that AA, N and e read.
        LunarCalendar.LunarDate gregorian = new LunarCalendar.LunarDate();
        LunarCalendar.LunarDate2 info = new LunarCalendar.LunarDate2();
        // 日期转换
        gregorian.year = year;
        gregorian.month = month;
        gregorian.day = day;
        LunarCalendar.solarToLunar(gregorian, info);
        this.lunarYear = info.year;
        this.lunarMonth = info.month;
        this.lunarDay = info.day;
        // AA is replaced unconditionally, whether or not the pattern holds it.
        this.text = SafeString.replace(this.text, "AA", CHINESE_ZODIAC_LUNAR[(this.lunarYear - 1900) % 12]);

        // 根据农历 lunarYear, lunarMonth, lunarDay
        this.monthNames = LunarCalendar.getMonthList(lunarYear);

        // YY gives the year's stem and branch, with the year turning at the first February term
        // instead of January 1, so a birthDate before that date counts as the previous year. For
        // 2024, 2024 - 1924 = 100 gives stem 0 and branch 4, 甲辰; one year back gives 99, stem 9
        // and branch 3, 癸卯. The indices stay non-negative only for years from 1925.
        if (this.birthDate != null && this.text.contains("YY")) {
            // computeSolarTermDates index 0 is February's first term, for example 2024-02-04.
            String birthStartDateStr = this.year + "-" + this.computeSolarTermDates(this.year)[0];
            SimpleDateFormat tailDate = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = null;
            try {
                startDate = tailDate.parse(birthStartDateStr);
            } catch (Exception e) {
                LogsUtil.f(TAG, "Exception:" + e.getMessage());
            }
            if (startDate != null && this.birthDate.before(startDate)) {
                this.text = SafeString.replace(this.text, "YY", this.HEAVENLY_STEMS[(this.year - 1924 - 1) % 10] + this.EARTHLY_BRANCHES[(this.year - 1924 - 1) % 12]);
            } else {
                this.text = SafeString.replace(this.text, "YY", this.HEAVENLY_STEMS[(this.year - 1924) % 10] + this.EARTHLY_BRANCHES[(this.year - 1924) % 12]);
            }

        }

        // NN gives the month's stem and branch, where L is the stem of the year's first month. For
        // 2024, ((100 % 10) % 5 * 2 + 2) % 10 = 2, which is 丙.
        if (this.birthDate != null && this.text.contains("NN")) {
            // This local branch list starts at 寅 so that index 0 is the first month; it shadows
            // the field of the same name.
            String[] EARTHLY_BRANCHES = new String[]{"寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥", "子", "丑",};
            int L = ((this.year - 1924) % 10 % 5 * 2 + 2) % 10;
            // Term dates come from lunarYear, not year; dateIndex is the first term of this.month,
            // with January taking index 22.
            String[] date = this.computeSolarTermDates(lunarYear);
            String dateIndex;
            if (this.month == 1) {
                dateIndex = date[date.length - 2];
            } else {
                dateIndex = date[(this.month - 2) * 2];
            }
            int M, G;
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            Date curDate = new Date();
            // Zero-padded MM-dd strings compare in date order, so this asks whether today (from
            // the clock) has reached that term. With month 3 and L = 2, a reached term gives M = 3
            // and G = 1, 丁卯. A term not yet reached steps back one month to M = 2 and G = 0, 丙寅.
            if (sdf.format(curDate).compareTo(dateIndex) >= 0) {
                M = (this.month + L - 2) > 0 ? (this.month + L - 2) % 10 : (this.month + L + 8) % 10;
                G = (this.month - 2) > 0 ? (this.month - 2) % 12 : (this.month + 10) % 12;
                if (M >= 0 && M < this.HEAVENLY_STEMS.length && G >= 0 && G < EARTHLY_BRANCHES.length) {
                    this.text = SafeString.replace(this.text, "NN", this.HEAVENLY_STEMS[M] + EARTHLY_BRANCHES[G]);
                }
            } else {
                M = (this.month + L - 3) > 0 ? (this.month + L - 3) % 10 : (this.month + L + 7) % 10;
                G = (this.month - 3) > 0 ? (this.month - 3) % 12 : (this.month + 9) % 12;
                if (M >= 0 && M < this.HEAVENLY_STEMS.length && G >= 0 && G < EARTHLY_BRANCHES.length) {
                    this.text = SafeString.replace(this.text, "NN", this.HEAVENLY_STEMS[M] + EARTHLY_BRANCHES[G]);
                }
            }
        }

        // ee: sexagenary day, II: stem and branch of the current two-hour period
        if ((this.year > 1900 && this.text.contains("ee")) || (this.text.contains("II"))) {
            String hour = "";
            int N = this.year % 100;

            // The day index is ((N + 19) / 4 + 5 * (N + 7) + 15) % 60 plus the day of year from
            // the calendar field, taken mod 60. It is then shifted down one, with 0 wrapping to
            // 59. For 2024, N = 24 gives 10 + 170 = 180, which is 0 mod 60, so day of year 1
            // yields index 0, 甲子.
            int index = (((N + 19) / 4 + (5 * (N + 7) + 15)) % 60 + this.calendar.get(Calendar.DAY_OF_YEAR)) % 60;
            index = index >= 1 ? (index - 1) : 59;
            String start = this.SEXAGENARY_CYCLE[index];
            // {甲己, 乙庚, 丙辛, 丁壬, 戊癸};

            //@formatter:off
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            // Maps a day stem to the stem index of that day's 子 hour: 甲 and 己 start at 甲, 乙 and 庚
            // at 丙, and so on in steps of two.
            map.put("甲", 0); map.put("己", 0);
            map.put("乙", 2); map.put("庚", 2);
            map.put("丙", 4); map.put("辛", 4);
            map.put("丁", 6); map.put("壬", 6);
            map.put("戊", 8); map.put("癸", 8);
            //@formatter:on
            hour = SafeString.substring(start, 0, 1);
            int step = map.get(hour);
            // Hour 23 folds to 0 so that the 23:00 hour belongs to 子, and (i + 1) / 2 then gives
            // the branch: hours 1 and 2 map to 1 (丑), and hours 13 and 14 map to 7 (未).
            int i = this.hour - (this.hour >= 23 ? 23 : 0);
            // The stem is the day offset plus the branch index, mod 10: on an 乙 day at hour 14, (2
            // + 7) % 10 = 9, giving 癸未.
            int M = (step + (i + 1) / 2) % 10;
            if ((i + 1) / 2 >= 0 && (i + 1) / 2 < this.EARTHLY_BRANCHES.length && M >= 0 && M < this.HEAVENLY_STEMS.length) {
                this.text = SafeString.replace(this.text, "II", this.HEAVENLY_STEMS[M] + this.EARTHLY_BRANCHES[(i + 1) / 2]);
            }

            this.text = SafeString.replace(this.text, "ee", start);
        }

        if (this.text.contains("I")) {
            int p = 0;
            if (this.hour >= 23) {
                p = this.hour - 23;
            } else {
                p = this.hour + 1;
            }
            this.text = SafeString.replace(this.text, "I", this.EARTHLY_BRANCHES[p / 2]);
        }

        if (this.text.contains("N")) {
            // N reads monthNames at lunarMonth - 1, so lunarMonth must be at least 1 and within
            // the list.
            this.text = SafeString.replace(this.text, "N", this.monthNames.get(lunarMonth - 1));
        }

        // Lunar days 1–10 become 初一…初十, and 11–19 become 十一…十九. 20 is 二十, 21–29 become 廿一…廿九, and
        // 30 is 三十.
        if (this.text.contains("e")) {
            String e = "";
            if (this.lunarDay < 11) {
                e = "初" + this.CHINESE_DIGITS[this.lunarDay];
            } else if (this.lunarDay < 20) {
                e = "十" + this.CHINESE_DIGITS[this.lunarDay - 10];
            } else if (this.lunarDay == 20) {
                e = "二十";
            } else if (this.lunarDay >= 30) {
                if (this.lunarDay == 30) {
                    e = "三十";
                }
            } else {
                e = "廿" + this.CHINESE_DIGITS[this.lunarDay - 20];
            }
            this.text = SafeString.replace(this.text, "e", e);
        }

        // Y year
        if (this.text.contains("Y")) {
            // Each decimal digit of year becomes one character, so 2024 gives 二〇二四; YY has already
            // been consumed by this point.
            StringBuilder sb = new StringBuilder();
            char[] c = String.valueOf(this.year).toCharArray();
            for (char c1 : c) {
                sb.append(this.CHINESE_DIGITS[c1 - '0']);
            }
            this.text = SafeString.replace(this.text, "Y", sb.toString());
        }

        // CM uses the Gregorian month, with months 1 to 12 mapping to entries 0 to 11.
        String[] m = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
        if (this.text.contains("CM")) {
            this.text = SafeString.replace(this.text, "CM", m[this.month - 1]);
        }

        String[] t = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        // DD spells today's day of month from the clock, not this.day, and resets the shared
        // calendar to now. Day 25 gives 二十 then 五, day 30 gives 三十 and skips the zero units, and
        // day 10 gives 十.
        if (this.text.contains("DD")) {
            Date currentTime = new Date();
            StringBuilder ts = new StringBuilder(4);
            this.calendar.setTime(currentTime);
            int day = this.calendar.get(Calendar.DAY_OF_MONTH);
            if (day / 10 > 0) {
                if (day / 10 == 1) {
                    ts.append(t[9]);
                } else if (day / 10 == 2) {
                    ts.append(t[1]).append(t[9]);
                } else if (day / 10 == 3) {
                    ts.append(t[2]).append(t[9]);
                }
            }
            if ((day % 10) > 0) {
                ts.append(t[day % 10 - 1]);
            }
            this.text = SafeString.replace(this.text, "DD", ts.toString());
        }

        // D runs after DD and gives the current date's day of year from a fresh Calendar, written
        // as Arabic digits.
        if (this.text.contains("D")) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            this.text = SafeString.replace(this.text, "D", day + "");
        }

        // Time-zone tokens are formatted from birthDate by SimpleDateFormat using the same
        // letters. The longest run goes first, so ZZZZZ is not eaten by ZZZZ or Z.
        if (this.text.contains("zzzz")) {
            DateFormat df = new SimpleDateFormat("zzzz");
            this.text = SafeString.replace(this.text, "zzzz", df.format(this.birthDate));
        }
        if (this.text.contains("ZZZZZ")) {
            DateFormat df = new SimpleDateFormat("ZZZZZ");
            this.text = SafeString.replace(this.text, "ZZZZZ", df.format(this.birthDate));
        }
        if (this.text.contains("ZZZZ")) {
            DateFormat df = new SimpleDateFormat("ZZZZ");
            this.text = SafeString.replace(this.text, "ZZZZ", df.format(this.birthDate));
        }
        if (this.text.contains("ZZZ")) {
            DateFormat df = new SimpleDateFormat("ZZZ");
            this.text = SafeString.replace(this.text, "ZZZ", df.format(this.birthDate));
        }
        if (this.text.contains("ZZ")) {
            DateFormat df = new SimpleDateFormat("ZZ");
            this.text = SafeString.replace(this.text, "ZZ", df.format(this.birthDate));
        }
        if (this.text.contains("Z")) {
            DateFormat df = new SimpleDateFormat("Z");
            this.text = SafeString.replace(this.text, "Z", df.format(this.birthDate));
        }

        // am pm
        if (this.text.contains("aa")) {
            // aa maps the hour to one of six named day periods; an hour outside 0 to 23 leaves an
            // empty string.
            String aa = "";
            if (this.hour >= 0 && this.hour < 5) {
                aa = "凌晨";
            } else if (this.hour < 11) {
                aa = "上午";
            } else if (this.hour < 13) {
                aa = "中午";
            } else if (this.hour < 17) {
                aa = "下午";
            } else if (this.hour < 19) {
                aa = "傍晚";
            } else if (this.hour < 24) {
                aa = "晚上";
            }
            this.text = SafeString.replace(this.text, "aa", aa);

        }

        // c is always replaced. p packs month and day, so March 25 gives 325, which falls in 321
        // to 419 and picks index 3. Dates from 1222 through 0119 fall through to index 0.
        String c = this.ZODIAC_SIGNS[0];
        int p = this.month * 100 + this.day;
        if (p >= 120 && p <= 218) {
            c = this.ZODIAC_SIGNS[1];
        } else if (p >= 219 && p <= 320) {
            c = this.ZODIAC_SIGNS[2];
        } else if (p >= 321 && p <= 419) {
            c = this.ZODIAC_SIGNS[3];
        } else if (p >= 420 && p <= 520) {
            c = this.ZODIAC_SIGNS[4];
        } else if (p >= 521 && p <= 620) {
            c = this.ZODIAC_SIGNS[5];
        } else if (p >= 621 && p <= 721) {
            c = this.ZODIAC_SIGNS[6];
        } else if (p >= 722 && p <= 822) {
            c = this.ZODIAC_SIGNS[7];
        } else if (p >= 823 && p <= 922) {
            c = this.ZODIAC_SIGNS[8];
        } else if (p >= 923 && p <= 1022) {
            c = this.ZODIAC_SIGNS[9];
        } else if (p >= 1023 && p <= 1121) {
            c = this.ZODIAC_SIGNS[10];
        } else if (p >= 1122 && p <= 1221) {
            c = this.ZODIAC_SIGNS[11];
        }

        this.text = SafeString.replace(this.text, "c", c);

        return this.text;
    }
}
