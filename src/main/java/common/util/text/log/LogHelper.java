package common.util.text.log;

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
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    /**
     * Starts a message builder holding the given texts in order.
     */
    public static StringBuilder startWith(String first, String second) {
        // Starting empty lets a null first text become "null" instead of throwing.
        return new StringBuilder().append(first).append(second);
    }

    /**
     * Starts a message builder holding the given parts in order.
     */
    public static StringBuilder format(String first, int second, String third, int fourth, String fifth) {
        // Ints are appended in decimal, e.g. "w=", 1920, ", h=", 1080, "" gives "w=1920, h=1080".
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void log(StringBuilder builder, String value, String tag) {
        // The caller's builder keeps the appended value after logging.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Starts a message builder holding the given parts in order.
     */
    public static StringBuilder formatInt(String first, int second, String third) {
        // For example "zoom ", 2, "x" gives "zoom 2x"; a null first text throws.
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String makeTag(Class<?> clazz, StringBuilder prefix) {
        // The prefix builder keeps the class name afterwards.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Appends the four texts in order.
     */
    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first).append(second).append(third).append(fourth);
    }
}
