package app.common.log.helper;

import com.huawei.camera2.utils.Log;

import java.io.IOException;

/**
 * Static helpers outlined from several call sites: they start and join log messages and log an
 * exception's message under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Starts a message builder with the given text.
     *
     * @param text the start of the message
     * @return a builder holding the text
     */
    public static StringBuilder createMessage(String text) {
        return new StringBuilder(text);
    }

    /**
     * Starts a message builder with two joined parts.
     *
     * @param first the first part
     * @param second the second part
     * @return a builder holding both parts
     */
    public static StringBuilder joinMessage(String first, String second) {
        // For example, "open " and "camera" give a builder holding "open camera", ready for more
        // appends.
        return new StringBuilder(first).append(second);
    }

    /**
     * Logs the message followed by the I/O exception's message at error level under the given tag.
     *
     * @param exception the exception
     * @param builder the message so far
     * @param tag the tag
     */
    public static void errorIoException(IOException exception, StringBuilder builder, String tag) {
        // The builder is modified in place. A null exception message appends the text "null".
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the message followed by the exception's message at error level under the given tag.
     *
     * @param exception the exception
     * @param builder the message so far
     * @param tag the tag
     */
    public static void errorException(Exception exception, StringBuilder builder, String tag) {
        // Same as errorIoException but for any exception; the caller's builder keeps the appended
        // message.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the message followed by the I/O exception's message at warn level under the given tag.
     *
     * @param exception the exception
     * @param builder the message so far
     * @param tag the tag
     */
    public static void warnIoException(IOException exception, StringBuilder builder, String tag) {
        // Warn level, otherwise like errorIoException.
        Log.warn(tag, builder.append(exception.getMessage()).toString());
    }
}
