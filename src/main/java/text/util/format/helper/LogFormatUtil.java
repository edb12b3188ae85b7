package text.util.format.helper;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogFormatUtil {
    private LogFormatUtil() {
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
