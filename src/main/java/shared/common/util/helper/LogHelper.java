package shared.common.util.helper;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void refreshCaptureParameters(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // Only the preview flow is captured.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder createMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logError(Exception exception, StringBuilder builder, String tag) {
        // An exception without a message appends "null".
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Posts a shutter key event with the given action and source on the bus.
     */
    public static void postEvent(int action, String trigger, Bus bus) {
        // The trigger becomes the event's source.
        bus.post(new CameraKeyEvent.ShutterEvent(action, trigger));
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder builder(String text) {
        // Same as createMessage.
        return new StringBuilder(text);
    }

    /**
     * Appends the value to the message and logs it at debug level under the given tag.
     */
    public static void appendAndDebug(StringBuilder builder, int value, String tag) {
        // The builder keeps the value after the call; "count " and 3 log "count 3".
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs two labelled values as one message at debug level under the given tag.
     */
    public static void debugPair(String firstLabel, int first, String secondLabel, int second, String tag) {
        // Labels carry their own separators, and nothing is added between them. "w=", 4, ", h=", 3
        // logs "w=4, h=3".
        Log.debug(tag, firstLabel + first + secondLabel + second);
    }
}
