package support.common.helper.outline;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Blends the start value toward the target by the rate, then shifts it by the offset.
     */
    public static float interpolate(float start, float target, float rate, float offset) {
        // Example: start 10, target 20, rate 0.5, offset 1 gives 10 + 5 + 1 = 16. Rate 0 gives
        // start plus offset.
        return start + (target - start) * rate + offset;
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder createBuilder(String text) {
        return new StringBuilder(text);
    }
}
