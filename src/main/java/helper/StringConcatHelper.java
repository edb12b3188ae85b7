package helper;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class StringConcatHelper {
    private StringConcatHelper() {
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, String second) {
        // A null argument is joined as the text null.
        return first + second;
    }
}
