package app.camera.request.helper;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

/**
 * Static helper outlined from several call sites: it sends the flows' parameters to the camera.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void applyRequest(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // Nothing is logged here despite the class name; it only issues the preview flow capture
        // with the given parameter.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }
}
