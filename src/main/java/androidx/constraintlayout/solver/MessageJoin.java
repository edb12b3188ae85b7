/*
 * Provides static string helpers. concat and appendSuffix both return the plain + join of their
 * two texts, and builderOf starts a StringBuilder holding first, value and second in that order.
 * debugInt appends an int to such a builder and logs the whole result at debug level under the
 * caller's tag.
 */
package androidx.constraintlayout.solver;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class MessageJoin {
    private MessageJoin() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void debugInt(StringBuilder builder, int value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Joins the two texts.
     */
    public static String concat(String first, String second) {
        // A null argument is joined as the text null, because Java string concatenation converts
        // it that way; no exception is thrown.
        return first + second;
    }

    /**
     * Appends the suffix to the text, e.g. a path and a sub-folder or a query and a clause.
     */
    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    /**
     * Starts a message builder with the first text, the value and the second text.
     */
    public static StringBuilder builderOf(String first, int value, String second) {
        return new StringBuilder(first).append(value).append(second);
    }
}
