package support.shared.log.util;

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
    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        // Changes the caller's builder in place, so reusing it stacks the values.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logError(Exception exception, StringBuilder builder, String tag) {
        // When the exception has no message, the text "null" is appended and logged.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
