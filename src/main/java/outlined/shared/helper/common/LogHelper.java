package outlined.shared.helper.common;

import com.huawei.camera2.api.plugin.core.Mode;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Logs the joined message at info level under the given tag.
     */
    public static void logInfo(String prefix, String value, String tag) {
        Log.info(tag, prefix + value);
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     */
    public static boolean isModeMatching(ModePluginWrap modePluginWrap, String className) {
        // The class name is the receiver, so a null class name throws NullPointerException. A null
        // configuration name gives false.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }

    /**
     * Starts a message builder with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void logDebugFlag(StringBuilder builder, boolean value, String tag) {
        // The caller's builder keeps the appended flag after the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Returns the capture flow of the wrapped mode.
     */
    public static Mode.CaptureFlow getCaptureFlow(ModePluginWrap modePluginWrap) {
        // Reads the capture flow of the mode currently wrapped; nothing is cached.
        return modePluginWrap.getMode().getCaptureFlow();
    }
}
