package logging;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class StringLogHelper {
    private StringLogHelper() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugWithBuilder(StringBuilder builder, String value, String tag) {
        // Appends to the caller's builder, which keeps the value after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the message joined with the value at debug level under the given tag.
     */
    public static void log(String message, String value, String tag) {
        // Plain joining with no builder, so a null value is logged as the text null.
        Log.debug(tag, message + value);
    }
}
