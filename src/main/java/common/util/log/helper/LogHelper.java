package common.util.log.helper;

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
    public static StringBuilder createBuilder(String text) {
        // A null text throws rather than becoming "null".
        return new StringBuilder(text);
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
    public static void logWithCount(String prefix, int value, String tag) {
        // Concatenation writes the int in decimal, e.g. prefix "count=" and 3 give "count=3".
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder holding the given texts in order.
     */
    public static StringBuilder concatMessage(String first, String second, String third) {
        // Starting from an empty builder lets a null first text through as "null" instead of
        // throwing, e.g. null, "a", "b" gives "nullab".
        return new StringBuilder().append(first).append(second).append(third);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithValue(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithFlag(String prefix, boolean value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugWithInt(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Sends the parameters already set on the preview flow to the camera.
     */
    public static void applyUpdate(FunctionEnvironmentInterface env, CaptureParameter captureParameter) {
        // The mode is looked up on each call, so the capture reaches the preview flow of the mode
        // that is current at that time.
        env.getMode().getPreviewFlow().capture(captureParameter);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugWithString(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newLogBuilder(String text) {
        return new StringBuilder(text);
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
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // A null exception message is appended as "null"; the builder keeps that text after
        // logging.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Builds a log tag from the prefix and the class's simple name.
     */
    public static String tagFor(Class<?> clazz, StringBuilder prefix) {
        // The prefix builder is changed in place; pass a fresh one for each tag or the names chain
        // together.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void logExceptionMessage(Exception exception, StringBuilder builder, String tag) {
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
