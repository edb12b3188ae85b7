package unnamed;

/**
 * Static helper outlined from its call sites: starts a log message builder from texts and values.
 */
public final class LogBuilders {
    private LogBuilders() {
    }

    /**
     * Starts a builder with a text, a value, a second text, a second value and a third text.
     */
    public static StringBuilder of(String first, int firstValue, String second, int secondValue, String third) {
        // The values are appended as decimal numbers: of("w=", 3, ", h=", 4, "") gives "w=3, h=4".
        return new StringBuilder(first).append(firstValue).append(second).append(secondValue).append(third);
    }
}
