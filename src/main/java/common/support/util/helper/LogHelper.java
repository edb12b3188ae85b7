package common.support.util.helper;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     */
    public static boolean isCurrentModeClass(ModePluginWrap modePluginWrap, String className) {
        // Called on the class name, so a mode whose configured name is null gives false; a null
        // class name throws instead.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder startMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logIntValue(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void refreshPreview(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // The mode is fetched on each call, so the capture goes to whichever mode is current then.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String createTag(Class<?> clazz, StringBuilder prefix) {
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logFloatValue(StringBuilder builder, float value, String tag) {
        // The float is written in Java's default form, e.g. 1.5f as "1.5" and 0.00001f as
        // "1.0E-5".
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logError(Exception exception, StringBuilder builder, String tag) {
        // A null exception message is logged as "null"; the builder keeps the added text.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
