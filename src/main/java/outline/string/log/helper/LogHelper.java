package outline.string.log.helper;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void infoInt(String prefix, int value, String tag) {
        Log.info(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, String second, String third) {
        // Null parts are written as "null", so the result is never null.
        return first + second + third;
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugPath(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at warn level under the given tag.
     */
    public static void warnInt(String prefix, int value, String tag) {
        // The int is written in signed decimal, so -1 stays "-1".
        Log.warn(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugMessage(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugInt(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder holding the given parts in order.
     */
    public static StringBuilder newLabeledBuilder(String first, int second, String third, int fourth, String fifth) {
        // Arguments ("w=", 4000, " h=", 3000, ";") give "w=4000 h=3000;". A null first text throws
        // NullPointerException.
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logBuilder(StringBuilder builder, String value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugBuilderInt(StringBuilder builder, int value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void errorBuilderInt(StringBuilder builder, int value, String tag) {
        // The same join as the debug form, but logged at error level.
        Log.error(tag, builder.append(value).toString());
    }

    /**
     * Appends a value, a label, a second value and the next label.
     */
    public static void appendLabeled(StringBuilder builder, int first, String label, int second, String nextLabel) {
        // Returns nothing; the caller keeps using its own builder, which now ends with the next
        // label.
        builder.append(first).append(label).append(second).append(nextLabel);
    }
}
