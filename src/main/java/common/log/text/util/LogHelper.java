package common.log.text.util;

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
     * Logs the joined message at info level under the given tag.
     */
    public static void infoResult(String prefix, boolean value, String tag) {
        // Logged at info level, unlike debugResult. The boolean is joined as true or false.
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugResult(String prefix, boolean value, String tag) {
        // Logged at debug level. The boolean is joined as true or false.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void infoValue(String prefix, int value, String tag) {
        // Logged at info level, with the int as decimal text.
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugFlag(StringBuilder builder, boolean value, String tag) {
        // The builder keeps the appended boolean, so a builder reused across calls grows.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at warn level under the given tag.
     */
    public static void warnFlag(StringBuilder builder, boolean value, String tag) {
        // Logged at warn level. The builder keeps the appended boolean.
        Log.warn(tag, builder.append(value).toString());
    }
}
