package logging;

import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class BuilderLogUtil {
    private BuilderLogUtil() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void log(StringBuilder builder, String value, String tag) {
        // Appends to the caller's builder, so the builder holds the full message afterwards.
        Log.debug(tag, builder.append(value).toString());
    }
}
