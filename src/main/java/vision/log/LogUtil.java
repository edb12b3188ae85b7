package vision.log;

import com.huawei.camera2.utils.Log;

/**
 * Logging of the vision detectors, through the camera's log.
 */
public final class LogUtil {
    /**
     * Holds only static helpers; it cannot be instantiated.
     */
    private LogUtil() {
    }

    /**
     * Logs a debug message.
     *
     * @param tag the tag
     * @param message the message
     */
    public static void debug(String tag, String message) {
        // Each method passes the tag and message unchanged to the camera log at the matching
        // level, with no filtering here.
        Log.debug(tag, message);
    }

    /**
     * Logs an info message.
     *
     * @param tag the tag
     * @param message the message
     */
    public static void info(String tag, String message) {
        Log.info(tag, message);
    }

    /**
     * Logs an error message.
     *
     * @param tag the tag
     * @param message the message
     */
    public static void error(String tag, String message) {
        Log.error(tag, message);
    }
}
