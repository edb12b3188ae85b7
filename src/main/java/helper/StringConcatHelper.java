package helper;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class StringConcatHelper {
    private StringConcatHelper() {
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, String second) {
        return first + second;
    }
}
