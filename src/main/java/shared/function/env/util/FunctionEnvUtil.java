package shared.function.env.util;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class FunctionEnvUtil {
    private FunctionEnvUtil() {
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void applyFlowParameters(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // Only the preview flow is captured.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Looks the service up through the platform service of the environment.
     */
    public static Object getEnvService(FunctionEnvironmentInterface env, Class<?> serviceClass) {
        // Unlike LogFormatUtil.getService, every class, PlatformService included, goes through the
        // platform service.
        return env.getPlatformService().getService(serviceClass);
    }
}
