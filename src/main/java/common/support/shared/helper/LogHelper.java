package common.support.shared.helper;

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
    public static void postShutterKeyEvent(int action, String tag, Bus bus) {
        // A new event is built for each post, with the action first and the tag as its second
        // argument.
        bus.post(new CameraKeyEvent.ShutterEvent(action, tag));
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendFlagAndLog(StringBuilder builder, boolean value, String tag) {
        // Mutates the caller's builder; the flag text stays appended after logging.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logFlag(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }
}
