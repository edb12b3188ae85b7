package outlined.helper.log.util;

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
    public static void logInt(String prefix, int value, String tag) {
        // The same debug join as logValue and logMessageWithValue below.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logValue(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logMessageWithValue(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logMessageBoolean(StringBuilder builder, boolean value, String tag) {
        // The caller's builder is changed in place and keeps the boolean after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logMessageInt(StringBuilder builder, int value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void appendAndLogError(Exception exception, StringBuilder builder, String tag) {
        // A null exception message is appended as "null" and logged at error level.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
