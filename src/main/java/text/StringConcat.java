package text;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class StringConcat {
    private StringConcat() {
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, int second) {
        // A negative int keeps its sign, so concat("w", -3) gives "w-3".
        return first + second;
    }
}
