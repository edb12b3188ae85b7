package conflict;

import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class ConflictParams {
    private ConflictParams() {
    }

    /**
     * Creates a conflict param that hides the feature in the alt-fold layout.
     */
    public static ConflictParam altFoldLayoutParam() {
        // Same result as create(); each call builds a new param.
        return new ConflictParam().hide();
    }

    /**
     * Creates a conflict param that hides the feature.
     */
    public static ConflictParam create() {
        // A new hidden param is built on every call.
        return new ConflictParam().hide();
    }
}
