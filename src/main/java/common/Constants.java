package common;

/**
 * Shared constants of the video resolution conflict rules.
 */
public final class Constants {
    /**
     * The default value of a count before it is set.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * No instances are made; the class only holds constants.
     */
    private Constants() {
    }
}
