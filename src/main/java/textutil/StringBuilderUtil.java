package textutil;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class StringBuilderUtil {
    private StringBuilderUtil() {
    }

    /**
     * Starts a message builder holding the given texts in order.
     */
    public static StringBuilder concatStrings(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
