package helper;

import com.huawei.camera2.utils.Log;

/**
 * Static helper that logs an exception after a message.
 */
public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    /**
     * Logs the message followed by the exception's message as an error.
     *
     * @param exception the exception
     * @param message the message
     * @param tag the tag
     */
    public static void logError(Exception exception, StringBuilder message, String tag) {
        // The builder is changed in place, and a null exception message is appended as the text
        // null.
        Log.error(tag, message.append(exception.getMessage()).toString());
    }
}
