package common.util.log.message;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder startMessage(String text) {
        // A null text throws, since the builder constructor reads its length.
        return new StringBuilder(text);
    }
}
