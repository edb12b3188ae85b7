package com.huawei.pluginmarket.util;

import androidx.annotation.NonNull;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Localize format number or string
 */
public class LocalizeUtil {
    private LocalizeUtil() {
    }

    /**
     * Localize format number
     *
     * @param number for localize format number
     * @return localize number
     */
    public static String getLocalizeNumber(int number) {
        // Grouping and digits follow the device's default locale, so 1234 may show as "1,234" or
        // "1.234".
        return NumberFormat.getInstance().format(number);
    }

    /**
     * Format string
     *
     * @param format format string
     * @param values variable length parameters
     * @return formatted string
     */
    public static String getLocalizeString(@NonNull String format, Object... values) {
        // A fixed English locale keeps digits and separators stable whatever the device language
        // is.
        return String.format(Locale.ENGLISH, format, values);
    }

    /**
     * get the percent style number
     *
     * @param number for localize format number
     * @return percentage
     */
    public static String getPercentString(double number) {
        // The input is a fraction, so 0.25 formats as "25%" in the default locale.
        return NumberFormat.getPercentInstance().format(number);
    }
}
