package common.log.helper.format;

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
    public static void logValue(String prefix, int value, String tag) {
        // The int is joined as decimal text after the prefix.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logValues(String prefix, int first, String middle, int second, String tag) {
        // No separators are added. Prefix "size ", 3, "x", 4 logs "size 3x4".
        Log.debug(tag, prefix + first + middle + second);
    }
}
