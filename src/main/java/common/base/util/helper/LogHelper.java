package common.base.util.helper;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Creates a conflict param that hides the feature.
     */
    public static ConflictParam createHiddenConflictParam() {
        return new ConflictParam().hide();
    }
}
