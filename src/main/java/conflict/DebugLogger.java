package conflict;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class DebugLogger {
    private DebugLogger() {
    }

    /**
     * Creates a conflict param that hides the feature.
     */
    public static ConflictParam getConflictParam() {
        // Logs nothing; each call builds a new param and hides it.
        return new ConflictParam().hide();
    }
}
