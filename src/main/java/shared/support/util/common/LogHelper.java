package shared.support.util.common;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void capturePreview(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // Only the preview flow is captured.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String buildTag(Class<?> clazz, StringBuilder prefix) {
        // Appends to the prefix builder itself, so reusing it stacks class names.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Joins the three texts.
     */
    public static String concat(String first, String second, String third) {
        // A null part is joined as "null"; "a", "b", "c" give "abc".
        return first + second + third;
    }

    /**
     * Starts a tag builder with the given prefix.
     */
    public static StringBuilder startTag(String text) {
        return new StringBuilder(text);
    }
}
