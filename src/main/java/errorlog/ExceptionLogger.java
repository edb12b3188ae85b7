package errorlog;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logNumberError(Exception exception, StringBuilder builder, String tag) {
        // The message is appended to the caller's builder, which keeps it; a null message appears
        // as "null".
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
