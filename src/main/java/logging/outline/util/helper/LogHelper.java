package logging.outline.util.helper;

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
    public static StringBuilder startMessage(String text) {
        // Each call gives a new builder, so messages share no text.
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logIntValue(String prefix, int value, String tag) {
        // The int is written in decimal after the prefix.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logStringValue(String prefix, String value, String tag) {
        // A null value is logged as the text null.
        Log.debug(tag, prefix + value);
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String createTag(Class<?> clazz, StringBuilder prefix) {
        // Appends to the prefix builder itself, so reusing it for another tag carries this name
        // along.
        return prefix.append(clazz.getSimpleName()).toString();
    }
}
