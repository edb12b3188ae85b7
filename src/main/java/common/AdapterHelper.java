package common;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class AdapterHelper {
    private AdapterHelper() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, String value, String tag) {
        // The append changes the caller's builder, so a builder reused across calls keeps every
        // value appended to it.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Creates an empty conflict param.
     */
    public static ConflictParam defaultConflictParam() {
        // Each call returns a new instance, so no param is shared between callers.
        return new ConflictParam();
    }
}
