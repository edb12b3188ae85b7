/*
 * Provides two static helpers. debugInt logs prefix plus an int at debug level under the caller's
 * tag. appendValues adds two ints, each followed by its text, to the caller's StringBuilder in
 * place.
 */
package androidx.fragment.app;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class IntLog {
    private IntLog() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugInt(String prefix, int value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Appends a value, a text, a second value and a second text to the message builder.
     */
    public static void appendValues(StringBuilder builder, int first, String text, int second, String secondText) {
        builder.append(first).append(text).append(second).append(secondText);
    }
}
