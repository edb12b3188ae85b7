package outlined.common.helper.util;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Creates a conflict param that hides the feature.
     */
    public static ConflictParam hiddenConflictValue() {
        // Each call returns a new ConflictParam, so callers never share one instance.
        return new ConflictParam().hide();
    }

    /**
     * Logs the joined message at warn level under the given tag.
     */
    public static void logWarnWithValue(String prefix, String value, String tag) {
        // A null value is written as "null".
        Log.warn(tag, prefix + value);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void resetConflictParam(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // The capture parameter is passed unchanged to the preview flow of the current mode.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugWithValue(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void logInfoWithValue(String prefix, int value, String tag) {
        Log.info(tag, prefix + value);
    }

    /**
     * Looks the service up through the platform service of the environment.
     */
    public static Object getService(FunctionEnvironmentInterface env, Class<?> serviceClass) {
        // The result is typed Object whatever class is asked for, so the caller picks its type.
        return env.getPlatformService().getService(serviceClass);
    }
}
