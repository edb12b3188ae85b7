package outline.helper.log.text;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void report(StringBuilder builder, String value, String tag) {
        // The value goes into the caller's builder, which keeps the appended text afterwards. A
        // null value is written as "null".
        Log.debug(tag, builder.append(value).toString());
    }
}
