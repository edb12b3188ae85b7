package textutil;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class StringBuilderUtil {
    private StringBuilderUtil() {
    }

    /**
     * Starts a message builder holding the given texts in order.
     */
    public static StringBuilder concatStrings(String first, String second) {
        // Starting empty and then appending means a null first part gives "null" rather than
        // throwing.
        return new StringBuilder().append(first).append(second);
    }
}
