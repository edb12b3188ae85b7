package androidx.constraintlayout.solver;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class b {
    private b() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void b(StringBuilder builder, float value, String tag) {
        // The builder passed in keeps the appended value after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void c(StringBuilder builder, String value, String tag) {
        // A null value is appended as "null".
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder a(String text) {
        // Each call returns a fresh builder, so callers never share one.
        return new StringBuilder(text);
    }
}
