package common.log.util.helper;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logValue(String prefix, boolean value, String tag) {
        // The boolean is joined as true or false.
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugValue(StringBuilder builder, int value, String tag) {
        // Logged at debug level. The builder keeps the appended int.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void logInfoValue(StringBuilder builder, int value, String tag) {
        // Logged at info level. The builder keeps the appended int.
        Log.info(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at warn level under the given tag.
     */
    public static void logWarnValue(StringBuilder builder, boolean value, String tag) {
        // Logged at warn level. The builder keeps the appended boolean.
        Log.warn(tag, builder.append(value).toString());
    }
}
