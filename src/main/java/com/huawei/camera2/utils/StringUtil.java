package com.huawei.camera2.utils;

import android.content.Context;
import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers: emptiness, splitting, size and ratio texts, spoken durations and surface descriptions for logs.
 */
public final class StringUtil {
    private static final String TAG = "StringUtil";

    private static final int NORMAL_FPS = 30;

    private static final long MILLIS_PER_SECOND = 1000L;

    private static final long SECONDS_PER_MINUTE = 60L;

    private static final String RATIO_SEPARATOR = ":";

    private static final String FRACTION_SEPARATOR = "/";

    private StringUtil() {
    }

    /**
     * Whether a string is null or empty.
     *
     * @param value the string
     * @return true when null or empty
     */
    public static boolean isEmptyString(String value) {
        // Whitespace-only strings count as not empty.
        return value == null || value.isEmpty();
    }

    /**
     * Splits a string at each occurrence of a separator (taken literally, not as a pattern).
     *
     * @param value the string
     * @param separator the separator
     * @return the parts, empty for a null or empty string
     */
    public static List<String> split(String value, String separator) {
        List<String> parts = new ArrayList<>();
        if (isEmptyString(value)) {
            return parts;
        }
        // An empty separator would match at every position without advancing, so the whole string
        // is returned as one part.
        if (isEmptyString(separator)) {
            parts.add(value);
            return parts;
        }
        int start = 0;
        int index = value.indexOf(separator, start);
        // Empty parts are kept: "a::b" gives "a", "", "b", and a trailing separator adds a
        // trailing "". String.split would drop trailing empty parts.
        while (index >= 0) {
            parts.add(value.substring(start, index));
            start = index + separator.length();
            index = value.indexOf(separator, start);
        }
        parts.add(value.substring(start));
        return parts;
    }

    /**
     * Removes all whitespace from a string.
     *
     * @param value the string
     * @return the string without whitespace, "" for null
     */
    public static String removeWhitespace(String value) {
        // In a Java regex, \s matches only ASCII whitespace, so a non-breaking space stays.
        return value == null ? "" : value.replaceAll("\\s", "");
    }

    /**
     * Converts a ratio text such as "4:3" (or a plain number) to its value.
     *
     * @param ratio the text
     * @return width divided by height, 0 when the text is not a ratio
     */
    public static double convertRatioStringToRatio(String ratio) {
        if (isEmptyString(ratio)) {
            return 0d;
        }
        try {
            List<String> parts = split(ratio.trim(), RATIO_SEPARATOR);
            // Only exactly two parts are read as a ratio: "16:9" gives 1.777…. "1:2:3" falls
            // through to parsing the whole text, which fails and gives 0.
            if (parts.size() == 2) {
                double height = Double.parseDouble(parts.get(1).trim());
                // A zero height gives 0 rather than infinity or NaN.
                return height == 0d ? 0d : Double.parseDouble(parts.get(0).trim()) / height;
            }
            return Double.parseDouble(ratio.trim());
        } catch (NumberFormatException e) {
            Log.warn(TAG, "not a ratio: " + ratio);
            return 0d;
        }
    }

    /**
     * Returns the text of a video size and frame rate: "widthxheight", with "_fps" when the rate is not 30.
     *
     * @param width the width
     * @param height the height
     * @param fps the frame rate
     * @return the text, such as "1920x1080" or "1920x1080_60"
     */
    public static String convertSizeToString(int width, int height, int fps) {
        String size = width + "x" + height;
        // 30 fps has no suffix, so "1920x1080" means 30 fps and "1920x1080_30" is never produced.
        return fps == NORMAL_FPS ? size : size + "_" + fps;
    }

    /**
     * Returns a time as "mm:ss" from milliseconds.
     *
     * @param context a context (for the locale)
     * @param milliSeconds the time in milliseconds
     * @return the text
     */
    public static String getMilliSecondsString(Context context, long milliSeconds) {
        // Negative times show 00:00, and the partial second is dropped: 65500 ms gives 65 s,
        // "01:05". Minutes are not turned into hours, so 3600000 ms gives "60:00".
        long totalSeconds = Math.max(0L, milliSeconds) / MILLIS_PER_SECOND;
        // The locale decides which digits the numbers are written with.
        Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
        return String.format(locale, "%02d:%02d", totalSeconds / SECONDS_PER_MINUTE, totalSeconds % SECONDS_PER_MINUTE);
    }

    /**
     * Turns a timer text such as "01:05" into a text to speak: the number of seconds and the unit.
     *
     * @param context a context (for the locale)
     * @param time the timer text, "mm:ss" or "hh:mm:ss"
     * @param secondsUnit the word for seconds
     * @return the text to speak, the timer text itself when it cannot be read
     */
    public static String convertTimeToDuration(Context context, String time, String secondsUnit) {
        if (isEmptyString(time)) {
            return "";
        }
        long seconds = 0L;
        try {
            for (String part : split(time.trim(), RATIO_SEPARATOR)) {
                // Each part shifts the total by 60: "01:05" gives 65, "1:01:05" gives 3665 and
                // "90" gives 90. An empty part, as in "1::5", fails to parse and returns the text
                // unchanged.
                seconds = seconds * SECONDS_PER_MINUTE + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            Log.warn(TAG, "not a timer text: " + time);
            return time;
        }
        Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
        // A null unit still leaves the space, giving "65 ".
        return String.format(locale, "%d", seconds) + " " + (secondsUnit == null ? "" : secondsUnit);
    }

    /**
     * Returns the spoken form of a fraction such as "1/250": "1 of 250" is read better than a slash.
     *
     * @param text the text
     * @return the text with its fraction slash replaced, "" for null
     */
    public static String getFractionDescriptionText(String text) {
        if (text == null) {
            return "";
        }
        // Every slash is replaced, not just the first, so "1/250" becomes "1 / 250".
        return text.replace(FRACTION_SEPARATOR, " " + FRACTION_SEPARATOR + " ");
    }

    /**
     * Describes surfaces for a log.
     *
     * @param surfaces the surfaces
     * @return the description
     */
    public static String getSurfacesInfo(List<SurfaceWrap> surfaces) {
        if (surfaces == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("[");
        for (SurfaceWrap wrap : surfaces) {
            if (wrap == null) {
                builder.append("null, ");
                continue;
            }
            // Every entry, the last one too, ends with ", ", so a list reads "[a(...), ]". An
            // empty list gives "[]".
            builder.append(wrap.mName).append('(').append(describe(wrap.mSurface)).append(", type=")
                    .append(wrap.mSurfaceType).append(", id=").append(wrap.mId).append("), ");
        }
        return builder.append(']').toString();
    }

    /**
     * Describes the surfaces of output configurations for a log.
     *
     * @param configurations the output configurations
     * @return the description
     */
    public static String getOutputConfigurationSurfaceInfo(List<OutputConfiguration> configurations) {
        if (configurations == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("[");
        for (OutputConfiguration configuration : configurations) {
            if (configuration == null) {
                builder.append("null, ");
                continue;
            }
            builder.append(describe(configuration.getSurface())).append(", ");
        }
        return builder.append(']').toString();
    }

    private static String describe(Surface surface) {
        if (surface == null) {
            return "no surface";
        }
        // The identity hash tells surface objects apart across log lines; " invalid" marks a
        // surface whose isValid() is false.
        return "surface@" + Integer.toHexString(System.identityHashCode(surface)) + (surface.isValid() ? "" : " invalid");
    }
}
