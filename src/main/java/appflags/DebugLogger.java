package appflags;

import app.mode3.ModePluginWrap;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class DebugLogger {
    private DebugLogger() {
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     */
    public static boolean isModeName(ModePluginWrap modePluginWrap, String className) {
        // className must not be null; a configuration with a null name just gives false.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }

    /**
     * Creates a conflict param that hides the feature.
     */
    public static ConflictParam createHiddenParam() {
        return new ConflictParam().hide();
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     */
    public static boolean isMode(ModePluginWrap modePluginWrap, String className) {
        // Same check as isModeName, with the same null rules.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }
}
