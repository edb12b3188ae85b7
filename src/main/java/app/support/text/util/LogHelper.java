package app.support.text.util;

import com.huawei.camera2.utils.Log;

import java.io.IOException;

/**
 * Static helpers outlined from several call sites: they build tags, join texts and log messages under the caller's
 * tag.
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
     * Builds a tag from the prefix and the class's simple name.
     */
    public static String buildWithClassName(Class<?> clazz, StringBuilder prefix) {
        // This appends to the caller's builder, so the builder holds the whole tag afterwards and
        // should not be reused as a bare prefix.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Builds a tag from the prefix and the class's simple name.
     */
    public static String getTag(Class<?> clazz, StringBuilder prefix) {
        // This does the same as buildWithClassName. The prefix builder is changed in the same way.
        return prefix.append(clazz.getSimpleName()).toString();
    }

    /**
     * Appends the two texts to the builder and returns the whole text.
     */
    public static String appendTwoAndBuild(StringBuilder builder, String first, String second) {
        // The builder keeps both texts afterwards. For example, "a" with "b" and "c" leaves "abc"
        // in the builder and returns it.
        return builder.append(first).append(second).toString();
    }

    /**
     * Joins the two texts.
     */
    public static String concat(String first, String second) {
        // Java string joining turns a null text into "null", so this never throws on null input.
        return first + second;
    }

    /**
     * Joins the three texts.
     */
    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logInt(String prefix, int value, String tag) {
        // The int is joined in decimal. For example, "count=" and 3 log "count=3".
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logCount(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logConcat(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logAppended(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the exception's message after the built text at error level under the given tag.
     */
    public static void logException(Exception exception, StringBuilder builder, String tag) {
        // A null exception message is appended as "null". The builder keeps the message after the
        // call.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the exception's message after the built text at error level under the given tag.
     */
    public static void logIoException(IOException exception, StringBuilder builder, String tag) {
        // As with logException, a null message appends "null" and the builder is changed.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }
}
