package unnamed;

import com.huawei.camera2.utils.Log;

/**
 * Helper that starts a timed method log whose message is built from two parts.
 */
public final class MethodLogUtil {
    private MethodLogUtil() {
    }

    /**
     * Begins a timed log whose message is the text followed by the value.
     *
     * @param text the message start
     * @param value the value
     * @param tag the log tag
     * @return the started log; the caller ends it
     */
    public static Log methodConcatenate(String text, Object value, String tag) {
        // A null value is written as "null" in the message, as Java string concatenation does for
        // any null operand.
        return Log.begin(tag, text + value);
    }
}
