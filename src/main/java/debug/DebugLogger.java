package debug;

import app.mode3.ModePluginWrap;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class DebugLogger {
    private DebugLogger() {
    }

    /**
     * Tells whether the wrapped mode is the mode of the given class name.
     */
    public static boolean isMode(ModePluginWrap modePluginWrap, String className) {
        // A null class name throws; a null configured name only gives false.
        return className.equals(modePluginWrap.getModeConfiguration().getName());
    }
}
