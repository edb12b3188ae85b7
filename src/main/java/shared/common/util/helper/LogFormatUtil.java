package shared.common.util.helper;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogFormatUtil {
    private LogFormatUtil() {
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, String second, String third) {
        // A null part is joined as "null".
        return first + second + third;
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, String value, String tag) {
        // The builder keeps the appended value after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logBoolean(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void capturePreview(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // Only the preview flow is captured, not the capture flow.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * The platform service of the environment, or the service bound in the activity's camera environment (the camera
     * service, the coordinate).
     */
    public static Object getService(FunctionEnvironmentInterface env, Class<?> serviceClass) {
        // The class is compared by identity, so only PlatformService itself takes this branch.
        // Subclasses and all other classes are looked up in the activity's camera environment.
        if (serviceClass == PlatformService.class) {
            return env.getPlatformService();
        }
        return ActivityUtil.getCameraEnvironment(env.getContext()).get(serviceClass);
    }

    /**
     * Logs the message and the exception's message at error level.
     */
    public static void appendExceptionAndLog(StringBuilder builder, String message, Exception exception, String tag) {
        // The message and the exception text are joined with no separator, and a null exception
        // message appends "null".
        Log.error(tag, builder.append(message).append(exception.getMessage()).toString());
    }
}
