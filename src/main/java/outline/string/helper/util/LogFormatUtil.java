package outline.string.helper.util;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogFormatUtil {
    private LogFormatUtil() {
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
    public static String appendClass(Class<?> clazz, StringBuilder prefix) {
        // The simple name has no package part and is empty for an anonymous class, so then the tag
        // is just the prefix. Prefix "Cam_" with class Foo gives "Cam_Foo".
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Appends both texts and returns the result.
     */
    public static String append(StringBuilder builder, String first, String second) {
        // Null texts are written as "null".
        return builder.append(first).append(second).toString();
    }
}
