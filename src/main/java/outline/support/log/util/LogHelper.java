package outline.support.log.util;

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
    public static void logConcat(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Appends the four texts in order.
     */
    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        // Writes straight into the caller's builder; null texts are written as "null".
        builder.append(first).append(second).append(third).append(fourth);
    }
}
