/*
 * Produces date-based widget text from formatKey, re-reading the clock on every getText call.
 * getText first replaces any NNNN placeholder with a lunar month and day. It then picks one
 * branch: an upper-case short month name, a weekday title, a weekday's day of month, or a pattern
 * passed to Android's DateFormat. The month branch and the pattern branch both write into the
 * shared LunarDateFormatter.INSTANCE before reading from it, so that singleton's state changes on
 * each call. The weekday helpers build a seven-day list that starts at the week's first day and
 * pick one entry by key, mirrored when the layout is right-to-left.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;

import androidx.annotation.NonNull;

import com.huawei.secure.android.common.util.LogsUtil;
import com.huawei.secure.android.common.util.SafeString;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateText extends WidgetContent {

    public DateText() {
    }

    @Override
    public final String getText(Context context) {
        String result = "";
        String formatKey = this.formatKey;
        // The "NNNN" placeholder is replaced in a local copy of formatKey, so later calls
        // still see the placeholder and refresh the lunar date.
        if (this.formatKey.contains("NNNN")) {
            Time time = new Time();
            time.setToNow();
            formatKey = formatLunarDate(formatKey, time);
        }
        // mmM is matched exactly, after any NNNN replacement. The month name comes from the
        // singleton's calendar in the default locale and is upper-cased with English rules. The
        // result stays empty when no name is available.
        if (TextUtils.equals("mmM", formatKey)) {
            LunarDateFormatter formatter = LunarDateFormatter.INSTANCE;
            formatter.calendar.setTime(new Date());
            String displayName = formatter.calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            if (!TextUtils.isEmpty(displayName)) {
                result = displayName.toUpperCase(Locale.ENGLISH);
            }
        } else if (formatKey.contains("_TITLE")) {
            result = formatWeekDayTitle(formatKey, WmCommonUtils.isRtlLayout(context));
        } else if (formatKey.contains("WeekDay_")) {
            result = formatWeekDay(formatKey, WmCommonUtils.isRtlLayout(context));
        } else {
            LunarDateFormatter formatter = LunarDateFormatter.INSTANCE;
            // The singleton gets a fresh calendar, and its year, month, day, hour, date and text
            // are assigned before format2() is called. Calendar.MONTH is zero based, so one is
            // added. The string format2() returns becomes the DateFormat pattern for the current
            // time.
            formatter.calendar = Calendar.getInstance();
            formatter.year = formatter.calendar.get(Calendar.YEAR);
            formatter.month = formatter.calendar.get(Calendar.MONTH) + 1;
            formatter.day = formatter.calendar.get(Calendar.DATE);
            formatter.hour = formatter.calendar.get(Calendar.HOUR_OF_DAY);
            formatter.birthDate = new Date();
            formatter.text = formatKey;
            result = (String) DateFormat.format(LunarDateFormatter.INSTANCE.format2(), Calendar.getInstance().getTime());
            LogsUtil.d("DateProxy", "formatDateText:" + result);
        }
        return result;
    }

    @Override
    public final boolean isRealtime() {
        // Always false here, and isSubscribed is always true, whatever the key.
        return Boolean.valueOf(false);
    }

    /**
     * Values are ignored; the text is computed from the clock in getText.
     */
    @Override
    public final void setValue(final String key, @NonNull final String value) {
    }

    @Override
    public final boolean isSubscribed() {
        return Boolean.valueOf(true);
    }
    
    private static String formatLunarDate(String formatTemp, Time time) {
        LunarCalendar.SolarDate solarDate = new LunarCalendar.SolarDate();
        // Time.month is zero based, so one is added; monthDay is the day of the month. After
        // convert, lunarMonth and lunarDay are read from lunarDate.
        solarDate.year = time.year;
        solarDate.month = time.month + 1;
        solarDate.day = time.monthDay;
        LunarCalendar.LunarDate lunarDate = new LunarCalendar.LunarDate();
        LunarCalendar.convert(solarDate, lunarDate);
        String substitute;
        // With no lunar month the placeholder is removed entirely. Otherwise it becomes the lunar
        // month, the character 月 and the lunar day, trimmed before the replacement.
        if (TextUtils.isEmpty(lunarDate.lunarMonth)) {
            substitute = "";
        } else {
            substitute = (new StringBuilder()).append(lunarDate.lunarMonth).append("月").append(lunarDate.lunarDay).toString();
        }

        formatTemp = SafeString.replace(formatTemp, "NNNN", substitute.trim());
        return formatTemp;
    }

    // Short upper-case weekday names of the current week, picked by key and mirrored for RTL layouts.
    private static String formatWeekDayTitle(String key, boolean isRtl) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        ArrayList<String> titles = new ArrayList<>();
        // title is declared outside the loop, so a day with no display name repeats the previous
        // day's title, or an empty string for the first day.
        String title = "";
        for (int index = 0; index < 7; index++) {
            if (index == 0) {
                // The first step moves back to the week's first day. With Sunday first and today
                // Wednesday, 1 - 4 adds -3 days; each later step adds one, giving seven
                // consecutive days.
                calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - dayOfWeek);
            } else {
                calendar.add(Calendar.DATE, 1);
            }
            String displayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            if (!TextUtils.isEmpty(displayName)) {
                title = displayName.toUpperCase(Locale.ENGLISH);
            }
            titles.add(title);
        }
        // Left-to-right keys take positions 0 (SUN) to 6 (SAT). Right-to-left keys take the
        // mirrored position 6 - i, so WED stays at 3. An unknown key is logged and returns an
        // empty string.
        switch (key) {
            case "FRI_TITLE":
                return titles.get(isRtl ? 1 : 5);
            case "TUE_TITLE":
                return titles.get(isRtl ? 4 : 2);
            case "THU_TITLE":
                return titles.get(isRtl ? 2 : 4);
            case "WED_TITLE":
                return titles.get(3);
            case "SUN_TITLE":
                return titles.get(isRtl ? 6 : 0);
            case "MON_TITLE":
                return titles.get(isRtl ? 5 : 1);
            case "SAT_TITLE":
                return titles.get(isRtl ? 0 : 6);
            default:
                LogsUtil.d("DateUtil", "weekDay title is not support");
                return "";
        }
    }

    // Day of month of a weekday in the current week, picked by key and mirrored for RTL layouts.
    private static String formatWeekDay(String key, boolean isRtl) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        ArrayList<Integer> days = new ArrayList<>();
        boolean startsOnMonday = calendar.getFirstDayOfWeek() == Calendar.MONDAY;
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // For a Monday-first week, dayOfWeek is shifted down by one, with Sunday's 1 wrapping to
        // 7, and the first day is switched to Sunday. Example on a Wednesday: 4 becomes 3, and the
        // first step adds 1 - 3 = -2 days, landing on Monday. On a Sunday the value 7 gives -6.
        if (startsOnMonday) {
            if (--dayOfWeek == 0) {
                dayOfWeek = 7;
            }
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        }
        for (int index = 0; index < 7; index++) {
            if (index == 0) {
                calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - dayOfWeek);
            } else {
                calendar.add(Calendar.DATE, 1);
            }
            days.add(Integer.valueOf(calendar.get(Calendar.DATE)));
        }
        // Unknown keys keep this default and return 1 formatted. The switch uses the same mirrored
        // positions as formatWeekDayTitle.
        Integer day = 1;
        switch (key) {
            case "WeekDay_FRI":
                day = days.get(isRtl ? 1 : 5);
                break;
            case "WeekDay_MON":
                day = days.get(isRtl ? 5 : 1);
                break;
            case "WeekDay_SAT":
                day = days.get(isRtl ? 0 : 6);
                break;
            case "WeekDay_SUN":
                day = days.get(isRtl ? 6 : 0);
                break;
            case "WeekDay_THU":
                day = days.get(isRtl ? 2 : 4);
                break;
            case "WeekDay_TUE":
                day = days.get(isRtl ? 4 : 2);
                break;
            case "WeekDay_WED":
                day = days.get(3);
                break;
            default:
                LogsUtil.d("DateUtil", "weekDay is not support");
                break;
        }
        // NumberFormat.getInstance uses the default locale, so digits and grouping follow it.
        return NumberFormat.getInstance().format(day);
    }
}
