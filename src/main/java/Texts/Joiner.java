package Texts;

/**
 * Static helper outlined from its call sites: joins a label and a value into one message.
 */
public final class Joiner {
    private Joiner() {
    }

    /**
     * Joins the label and the value, e.g. ("cloudStageCode: ", 2) gives "cloudStageCode: 2".
     */
    public static String join(String label, int value) {
        // This is string concatenation, so a null label becomes "null": (null, 5) gives "null5".
        return label + value;
    }
}
