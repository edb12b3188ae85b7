package app.common.util.log;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join a message and a value and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void logInfoWithValue(String prefix, String value, String tag) {
        // The three value loggers differ only in level: info, warn and debug.
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the joined message at warn level under the given tag.
     */
    public static void logWarnWithValue(String prefix, String value, String tag) {
        Log.warn(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugWithValue(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Begins a timed log section named by the joined message under the given tag; the caller ends it.
     */
    public static Log beginLog(String prefix, String value, String tag) {
        // The returned Log is the open section, and the caller must end it.
        return Log.begin(tag, prefix + value);
    }
}
