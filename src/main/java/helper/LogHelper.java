package helper;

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
    public static void appendAndLog(StringBuilder builder, long value, String tag) {
        // Appends to the caller's builder, which keeps the value after the call.
        Log.debug(tag, builder.append(value).toString());
    }
}
