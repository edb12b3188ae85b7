package common.base.util.helper;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Creates a conflict param that hides the feature.
     */
    public static ConflictParam createHiddenConflictParam() {
        // Each call hides a new ConflictParam, so no caller shares one.
        return new ConflictParam().hide();
    }
}
