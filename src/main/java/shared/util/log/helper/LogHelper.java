package shared.util.log.helper;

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
     * Logs the joined message at debug level under the given tag.
     */
    public static void logValue(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logBoolean(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder createMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Joins the given texts in order.
     */
    public static String concat(String first, int second, String third) {
        // "id ", 3, " set" give "id 3 set".
        return first + second + third;
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugObject(String prefix, Byte value, String tag) {
        // A null Byte logs as "null"; otherwise the value prints in decimal.
        Log.debug(tag, prefix + value);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void refreshUi(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // Only the preview flow is captured.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugBool(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Posts a shutter key event with the given action and source on the bus.
     */
    public static void postVolumeKeyEvent(int action, String tag, Bus bus) {
        // Posts a ShutterEvent for any action, with the tag as its source.
        bus.post(new CameraKeyEvent.ShutterEvent(action, tag));
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugInt(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logValue(String prefix, int value, String tag) {
        // An int overload of logValue; the String one is chosen for String values.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logIntValue(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logInt(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the built message followed by the value at debug level under the given tag.
     */
    public static void logInt(StringBuilder builder, int value, String tag) {
        // The builder keeps the value after the call, so a reused builder grows with each log.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void refreshCapture(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // Only the preview flow is captured.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void infoConcat(String prefix, String value, String tag) {
        // Same joining as logValue, at info level.
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void errorConcat(String prefix, String value, String tag) {
        // Same joining, at error level.
        Log.error(tag, prefix + value);
    }

    /**
     * Logs the joined message at warn level under the given tag.
     */
    public static void warnConcat(String prefix, String value, String tag) {
        // Same joining, at warn level.
        Log.warn(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String buildTag(Class<?> clazz, StringBuilder prefix) {
        // Appends to the prefix builder itself. "A_", then Foo, then Bar gives "A_FooBar".
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logBooleanState(StringBuilder builder, boolean value, String tag) {
        // The builder keeps the value after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String createTag(Class<?> clazz, StringBuilder prefix) {
        // Same as buildTag, with the same stacking on reuse.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logString(StringBuilder builder, String value, String tag) {
        // The builder keeps the value after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String appendClassName(Class<?> clazz, StringBuilder prefix) {
        // Same as buildTag.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugValue(String prefix, byte value, String tag) {
        // A byte prints signed, so (byte) 0xFF logs as -1.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // An exception without a message appends "null".
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugBuilderBool(StringBuilder builder, boolean value, String tag) {
        // The builder keeps the value after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logExceptionAsError(Exception exception, StringBuilder builder, String tag) {
        // Same as logException.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Starts an empty message builder.
     */
    public static StringBuilder newBuilder() {
        // Starts empty, unlike the other builders, which take an initial text.
        return new StringBuilder();
    }

    /**
     * Looks the service up through the platform service of the environment.
     */
    public static Object findService(FunctionEnvironmentInterface env, Class<?> serviceClass) {
        // PlatformService is not handled separately here; every class goes through getService.
        return env.getPlatformService().getService(serviceClass);
    }
}
