package common.util.text.helper;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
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
    public static String buildFilePath(String first, String second, String third) {
        // No separator is inserted, so callers must pass it: "dir", "/", "a.jpg" gives
        // "dir/a.jpg".
        return first + second + third;
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebug(String prefix, String value, String tag) {
        // A null value is logged as "null" rather than failing.
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder text(String text) {
        // A null text throws rather than starting an empty builder.
        return new StringBuilder(text);
    }

    /**
     * Joins the three texts.
     */
    public static String join(String first, String second, String third) {
        // Null texts are written as "null", not skipped.
        return first + second + third;
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String buildTag(Class<?> clazz, StringBuilder prefix) {
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String tag(Class<?> clazz, StringBuilder prefix) {
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Appends both texts and returns the result.
     */
    public static String appendAndGet(StringBuilder builder, String first, String second) {
        // The given builder is changed too, not only the returned text.
        return builder.append(first).append(second).toString();
    }

    /**
     * Appends the four texts in order.
     */
    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        // Changes the builder in place and returns nothing.
        builder.append(first).append(second).append(third).append(fourth);
    }

    /**
     * Appends a label, its value and the line separator.
     */
    public static void appendLine(StringBuilder builder, String label, String value, String separator) {
        // Nothing is added between label and value; the separator comes last, so the next line
        // starts after it.
        builder.append(label).append(value).append(separator);
    }
}
