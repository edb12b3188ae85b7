package common.helper.log.util;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.Log;
import java.util.List;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithInt(String prefix, int value, String tag) {
        // The int is joined as decimal text; a null prefix shows as "null".
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at warn level under the given tag.
     */
    public static void warnWithArg(String prefix, String value, String tag) {
        // Logged at warn level. A null value is joined as the text "null".
        Log.warn(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithTwoStrings(String prefix, String first, String middle, String second, String tag) {
        // The pieces are joined in the order prefix, first, middle, second, with no separators
        // added.
        Log.debug(tag, prefix + first + middle + second);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithString(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     */
    public static boolean isModeNamed(ModePluginWrap modePluginWrap, String className) {
        // className must not be null. A null configuration name gives false instead of throwing.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logBuilderWithInt(StringBuilder builder, int value, String tag) {
        // The builder keeps the appended int, so a builder reused across calls grows with each
        // message.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logAppended(StringBuilder builder, String value, String tag) {
        // The builder keeps the appended value, so a builder reused across calls grows.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logWithFlag(StringBuilder builder, boolean value, String tag) {
        // The boolean is appended as true or false, and the builder keeps it.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Creates an empty conflict param.
     */
    public static ConflictParam noConflictValue() {
        // Each call returns a new instance, so no param is shared between callers.
        return new ConflictParam();
    }

    /**
     * Logs the list's size after the message at debug level.
     */
    public static void logWithList(List<?> list, StringBuilder builder, String tag) {
        // Only the size is logged, not the elements, and the list must not be null.
        Log.debug(tag, builder.append(list.size()).toString());
    }
}
