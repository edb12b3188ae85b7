package debuglog;

import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class DebugLogger {
    private DebugLogger() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void appendAndLog(StringBuilder builder, String value, String tag) {
        // The builder keeps the appended value after the log call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     */
    public static boolean isModeName(ModePluginWrap modePluginWrap, String className) {
        // A null class name throws; a null configured name gives false.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logConcatenated(StringBuilder builder, String value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Subtracts the dimension, taken multiplier times, from the total; the result can be negative.
     */
    public static int calculateMargin(int dimenResId, int multiplier, int total) {
        // For example a 12-pixel dimension, multiplier 3 and total 30 give 30 - 36 = -6.
        return total - (AppUtil.getDimensionPixelSize(dimenResId) * multiplier);
    }
}
