/*
 * Stabilizer entry variant that reports the treasure-box feature id and overrides set() to return
 * false, so it never persists a value or switches modes.
 */
package syrovik;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

public final class SyroVikBoxFunction extends SyroVikEntryFunction {
    @NonNull
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.SUPER_STABILIZER_ENTRY_BOX;
    }

    @Override
    public final boolean set(@NonNull String value, boolean checkAvaiLable, boolean doPersist, boolean doSet) {
        return false;
    }
}
