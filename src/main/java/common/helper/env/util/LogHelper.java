package common.helper.env.util;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Looks the service up through the platform service of the environment.
     */
    public static Object getService(FunctionEnvironmentInterface env, Class<?> serviceClass) {
        // The service comes back as Object, so callers cast it to the class they asked for.
        return env.getPlatformService().getService(serviceClass);
    }
}
