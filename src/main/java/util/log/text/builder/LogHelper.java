package util.log.text.builder;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder createBuilder(String text) {
        // Returns a new builder on each call; a null text throws NullPointerException.
        return new StringBuilder(text);
    }
}
