package outlined.log.message.helper;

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
    public static StringBuilder startMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logValue(String prefix, Byte value, String tag) {
        // A boxed Byte, so a null value is written as "null" instead of throwing.
        Log.debug(tag, prefix + value);
    }

    /**
     * Joins the given texts in order.
     */
    public static String startMessageWithValue(String first, int second, String third) {
        // Arguments ("id ", 3, " done") give "id 3 done".
        return first + second + third;
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        // This overload appends into the caller's builder; the String overload below builds a new
        // string instead.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }
}
