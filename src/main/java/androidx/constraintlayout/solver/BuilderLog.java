/*
 * Provides three static helpers for debug messages. builderOf starts a StringBuilder, and
 * debugFloat and debugText append a float or a text to the caller's builder and pass the whole
 * result to Log.debug under the caller's tag.
 */
package androidx.constraintlayout.solver;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class BuilderLog {
    private BuilderLog() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugFloat(StringBuilder builder, float value, String tag) {
        // append changes the caller's builder, so the value stays in it after the call. A later
        // append on the same builder adds to the logged text.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugText(StringBuilder builder, String value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }
}
