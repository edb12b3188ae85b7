package shared.outline.helper.util;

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
     * Starts a message builder with the given text.
     */
    public static StringBuilder decryptString(String text) {
        // The text is copied into a new builder unchanged.
        return new StringBuilder(text);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void updateEnvironment(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // Only the preview flow is captured.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String createTag(Class<?> clazz, StringBuilder prefix) {
        // Appends to the prefix builder itself, so reusing one builder stacks class names.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // An exception without a message appends "null".
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
