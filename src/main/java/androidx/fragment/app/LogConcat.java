package androidx.fragment.app;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogConcat {
    private LogConcat() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logInt(String prefix, int value, String tag) {
        // Example: logInt("width ", 720, TAG) logs "width 720" under TAG.
        Log.debug(tag, prefix + value);
    }
}
