package conflict;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Static helpers outlined from several call sites: they join log messages and log them under the caller's tag.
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
