/*
 * Joins short texts for logging. debugInt logs prefix and value concatenated, so ("count=", 3,
 * tag) gives "count=3". builderOf returns an unfinished builder for the caller to extend.
 */
package androidx.activity.result;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class MessageLog {
    private MessageLog() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugInt(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Starts a builder holding the three texts.
     */
    public static StringBuilder builderOf(String first, String second, String third) {
        // A null argument is appended as "null" by StringBuilder, not skipped.
        return new StringBuilder().append(first).append(second).append(third);
    }
}
