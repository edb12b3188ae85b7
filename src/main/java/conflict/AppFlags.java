package conflict;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class AppFlags {
    private AppFlags() {
    }

    /**
     * Creates a conflict param that disables the feature.
     */
    public static ConflictParam disabledParam() {
        return new ConflictParam().disable();
    }
}
