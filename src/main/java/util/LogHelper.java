package util;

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
    public static void logBoolean(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Appends a label, its value and a separator.
     */
    public static void appendAll(StringBuilder builder, String label, String value, String separator) {
        // Nothing is inserted between label and value, so the label must carry its own separator,
        // for example "id:".
        builder.append(label).append(value).append(separator);
    }
}
