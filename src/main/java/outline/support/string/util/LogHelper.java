package outline.support.string.util;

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
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String appendSimpleName(Class<?> clazz, StringBuilder prefix) {
        // Prefix "Cam_" with class Foo gives "Cam_Foo". For an anonymous class the simple name is
        // empty and the tag equals the prefix.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndDebug(StringBuilder builder, String value, String tag) {
        // The caller's builder keeps the appended value after the log call.
        Log.debug(tag, builder.append(value).toString());
    }
}
