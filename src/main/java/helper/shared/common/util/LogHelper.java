package helper.shared.common.util;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Posts a shutter key event with the given action and source on the bus.
     */
    public static void postShutterEvent(int action, String tag, Bus bus) {
        // The tag is passed as the event's source, so subscribers can tell which caller posted it.
        bus.post(new CameraKeyEvent.ShutterEvent(action, tag));
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logConcat(String prefix, String value, String tag) {
        // Plain string joining: a null value is logged as the text null.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void appendAndLogError(Exception exception, StringBuilder builder, String tag) {
        // Appends to the caller's builder; a null exception message appears as null.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, boolean value, String tag) {
        // The flag is written as true or false after the builder's text.
        Log.debug(tag, builder.append(value).toString());
    }
}
