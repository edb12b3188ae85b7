package outline.helper.log.util;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private LogHelper() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugWithInt(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugWithBoolean(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void infoWithInt(String prefix, int value, String tag) {
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logBooleanValue(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Begins a timed log section named by the joined message.
     */
    public static Log startLog(String prefix, String value, String tag) {
        // The section is named by the joined text, so a null value names it "...null".
        return Log.begin(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at warn level under the given tag.
     */
    public static void logWarn(String prefix, String value, String tag) {
        Log.warn(tag, prefix + value);
    }

    /**
     * Posts a shutter key event with the given action and source on the bus.
     */
    public static void sendVolumeKey(int action, String tag, Bus bus) {
        // The tag is handed to the event as its second argument and is not used for logging. The
        // event is posted on the bus passed in.
        bus.post(new CameraKeyEvent.ShutterEvent(action, tag));
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder createMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithValue(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendIntAndDebug(StringBuilder builder, int value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logString(StringBuilder builder, String value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // A null exception message is appended as "null". A null exception throws
        // NullPointerException before anything is logged.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logBoolean(StringBuilder builder, boolean value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logInt(StringBuilder builder, int value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, float value, String tag) {
        // The float is written in Float.toString form: 0.5f gives "0.5" and 1f gives "1.0".
        Log.debug(tag, builder.append(value).toString());
    }
}
