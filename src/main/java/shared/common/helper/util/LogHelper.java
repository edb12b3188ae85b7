package shared.common.helper.util;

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
    public static void postToBus(int action, String tag, Bus bus) {
        // The tag becomes the event's source.
        bus.post(new CameraKeyEvent.ShutterEvent(action, tag));
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLogDebug(StringBuilder builder, float value, String tag) {
        // The builder keeps the appended value after the call; "zoom " and 2.0f log "zoom 2.0".
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String appendSimpleName(Class<?> clazz, StringBuilder prefix) {
        // Appends to the prefix builder itself, so reusing the builder stacks the names. "A_",
        // then Foo, then Bar gives "A_FooBar".
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void appendAndLogError(Exception exception, StringBuilder builder, String tag) {
        // An exception without a message appends "null".
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
