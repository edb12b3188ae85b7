package shared.common.util.helper;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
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
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
