package generated.outline.helper.util;

import com.huawei.camera2.utils.Log;
import java.io.File;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Tells whether a file exists at the path.
     */
    public static boolean fileExists(String path) {
        // A relative path is resolved against the process working directory; false also when
        // existence cannot be checked.
        return new File(path).exists();
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, String value, String tag) {
        // The caller's builder keeps the appended value after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Appends the separator and the file name to the directory, and returns the path.
     */
    public static String joinPath(StringBuilder builder, String separator, String name) {
        // For example, a builder holding "/data" with "/" and "a.txt" gives "/data/a.txt"; the
        // builder keeps this result.
        return builder.append(separator).append(name).toString();
    }

    /**
     * Appends the text, the closing quote and the next label.
     */
    public static void appendQuoted(StringBuilder builder, String text, char quote, String next) {
        // Only appends; nothing is logged here.
        builder.append(text).append(quote).append(next);
    }
}
