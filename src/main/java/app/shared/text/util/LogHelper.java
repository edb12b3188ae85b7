package app.shared.text.util;

/**
 * Static helpers outlined from the thumbnail controller's call sites: they start log messages.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     *
     * @param text the start of the message
     * @return the builder
     */
    public static StringBuilder startMessage(String text) {
        // Each call gives a new builder, so messages started here never share state.
        return new StringBuilder(text);
    }
}
