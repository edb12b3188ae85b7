package conflict;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Conflict params outlined from the smart assistant.
 */
public final class ConflictParamFactory {
    private ConflictParamFactory() {
    }

    /**
     * Creates a conflict param that restricts nothing, leaving the feature available.
     *
     * @return the conflict param
     */
    public static ConflictParam createParam() {
        // Neither hide nor disable is called, so the param leaves the feature unrestricted.
        return new ConflictParam();
    }
}
