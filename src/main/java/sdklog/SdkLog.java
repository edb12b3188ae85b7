package sdklog;

import com.huawei.camera2.utils.Log;

/**
 * Logging of the AI engine checks: the parts of a message are joined and logged.
 */
public final class SdkLog {
    private SdkLog() {
    }

    /**
     * Logs a message made of parts.
     *
     * @param tag the tag
     * @param parts the parts of the message
     */
    public static void log(String tag, Object[] parts) {
        StringBuilder message = new StringBuilder();
        // A null array logs an empty message.
        if (parts != null) {
            for (Object part : parts) {
                // Parts are joined with no separator: {"a", 1} logs "a1", and a null part appends
                // "null".
                message.append(part);
            }
        }
        Log.info(tag, message.toString());
    }
}
