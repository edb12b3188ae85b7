package app.common.util.text;

/**
 * Static helpers outlined from several call sites: they start log messages.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        // A fresh builder on each call, holding the text as its start.
        return new StringBuilder(text);
    }
}
