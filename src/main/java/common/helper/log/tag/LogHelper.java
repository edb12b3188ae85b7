package common.helper.log.tag;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder prefix(String text) {
        return new StringBuilder(text);
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String tagFor(Class<?> clazz, StringBuilder prefix) {
        // The prefix builder itself is appended to, so reusing it for a second tag would keep the
        // first class name.
        return prefix.append(clazz.getSimpleName()).toString();
    }
}
