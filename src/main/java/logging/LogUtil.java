package logging;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogUtil {
    private LogUtil() {
    }

    /**
     * Logs the message at warn level.
     */
    public static void warn(String tag, String message) {
        // No text is joined here; the message is logged as given.
        Log.warn(tag, message);
    }
}
