package helpers;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class DebugLogger {
    private DebugLogger() {
    }

    /**
     * Creates a conflict param that hides the feature.
     */
    public static ConflictParam hiddenConflictParam() {
        // A new conflict param is made on each call, so callers never share one.
        return new ConflictParam().hide();
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logAppended(StringBuilder builder, String value, String tag) {
        // Appends the value to the caller's builder before logging.
        Log.debug(tag, builder.append(value).toString());
    }
}
