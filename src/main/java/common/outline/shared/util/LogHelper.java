package common.outline.shared.util;

import com.huawei.camera2.utils.Log;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void error(String prefix, String value, String tag) {
        // Logged at error level. A null value is joined as the text "null".
        Log.error(tag, prefix + value);
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at error level under the given tag.
     */
    public static void errorWithException(Exception exception, StringBuilder builder, String tag) {
        // A null exception message is appended as the text "null". The builder keeps it.
        Log.error(tag, builder.append(exception.getMessage()).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugWithFlag(StringBuilder builder, boolean value, String tag) {
        // The builder keeps the appended boolean, so a builder reused across calls grows.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Views a direct byte buffer, in native order, as a float buffer.
     */
    public static FloatBuffer toFloatBuffer(ByteBuffer buffer) {
        // order() changes the given buffer itself. The float view shares its bytes from the
        // current position and holds remaining / 4 floats.
        return buffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
