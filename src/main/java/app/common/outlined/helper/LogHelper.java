package app.common.outlined.helper;

import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.Log;

/**
 * Static helpers outlined from the plugin manager's call sites: they log under the caller's tag and compare mode names.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Logs the joined message at debug level under the given tag.
     */
    public static void printWithTag(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Tells whether the mode's configured name is the given name.
     */
    public static boolean isModeNamed(ModePluginWrap mode, String name) {
        // Calling equals on name means a null configured name gives false rather than throwing. A
        // null name argument throws NullPointerException.
        return name.equals(mode.getModeConfiguration().getName());
    }
}
