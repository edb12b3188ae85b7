package util.log.helper.common;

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
    public static void logConcat(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        // A null text throws NullPointerException.
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithBoolean(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logWithException(Exception exception, StringBuilder builder, String tag) {
        // A null message is appended as the text "null", while a null exception throws
        // NullPointerException.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithFloat(StringBuilder builder, float value, String tag) {
        // Appends to the caller's builder, which keeps the float after the call.
        Log.debug(tag, builder.append(value).toString());
    }
}
