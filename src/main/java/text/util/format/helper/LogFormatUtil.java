package text.util.format.helper;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogFormatUtil {
    private LogFormatUtil() {
    }

    /**
     * Joins the given texts in order, into a builder that the caller may go on appending to.
     */
    public static StringBuilder concat(String first, String second, String third) {
        // The first part must not be null, because the constructor rejects it. A null second or
        // third part is appended as "null".
        return new StringBuilder(first).append(second).append(third);
    }
}
