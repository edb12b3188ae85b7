package shared.outlined.helper.util;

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
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logConcat(String prefix, String value, String tag) {
        // Nothing is added between the parts.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logAppended(StringBuilder builder, boolean value, String tag) {
        // The builder keeps the value after the call; "ready " and false log "ready false".
        Log.debug(tag, builder.append(value).toString());
    }
}
