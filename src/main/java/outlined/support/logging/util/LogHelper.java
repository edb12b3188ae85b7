package outlined.support.logging.util;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void info(String prefix, byte value, String tag) {
        // A byte prints as signed decimal, from -128 to 127.
        Log.info(tag, prefix + value);
    }
}
