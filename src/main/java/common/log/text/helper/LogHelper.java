package common.log.text.helper;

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
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithFlag(String prefix, boolean value, String tag) {
        // The boolean is joined as true or false.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, String value, String tag) {
        // The builder keeps the appended value, so a builder reused across calls grows.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the message joined with the int value at debug level under the given tag.
     */
    public static void logWithValue(String prefix, int value, String tag) {
        // The int is joined as decimal text after the prefix.
        Log.debug(tag, prefix + value);
    }
}
