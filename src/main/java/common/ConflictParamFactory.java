package common;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Conflict params outlined from the story controller.
 */
public final class ConflictParamFactory {
    private ConflictParamFactory() {
    }

    /**
     * Creates a conflict param that disables the feature while the story captures.
     *
     * @return the conflict param
     */
    public static ConflictParam createConflictParam() {
        // Each call starts from a new ConflictParam before disable() is applied.
        return new ConflictParam().disable();
    }
}
