package logging;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class ExceptionLogUtil {
    private ExceptionLogUtil() {
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // Appends to the caller's builder; a null exception message is written as null.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
