package logging;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class DebugLogger {
    private DebugLogger() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithBuilder(StringBuilder builder, String value, String tag) {
        // Appends to the caller's builder, which keeps the value after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, String value, String tag) {
        // Same output as logWithBuilder and logValue.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logValue(StringBuilder builder, String value, String tag) {
        // Same output as the other two methods of this class.
        Log.debug(tag, builder.append(value).toString());
    }
}
