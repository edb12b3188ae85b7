package common.text.builder.util;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, String second) {
        // Null operands are written as "null", e.g. concat(null, "x") gives "nullx".
        return first + second;
    }

    /**
     * Appends the text, the closing character and the next label.
     */
    public static void appendTextCharText(StringBuilder builder, String text, char quote, String next) {
        builder.append(text).append(quote).append(next);
    }

    /**
     * Appends the value and the closing character, and returns the whole text.
     */
    public static String appendIntCharToString(StringBuilder builder, int value, char end) {
        // The char is appended as a character, not as its code: builder "[" with 3 and ']' gives
        // "[3]".
        return builder.append(value).append(end).toString();
    }
}
