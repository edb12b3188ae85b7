/*
 * Narrows NorraToEntryFunction to the entry-box feature id, and its set call accepts nothing.
 */
package norrato;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 * Smart capture entry function.
 */
public final class NorraToEntryBoxFunction extends NorraToEntryFunction {

    @NonNull
    @Override
    public final FeatureId getFeatureId() {
        // Reports the entry-box feature id.
        return FeatureId.SMART_CAPTURE_ENTRY_BOX;
    }

    /**
     * Always returns false, whatever the arguments; nothing is stored or applied here.
     */
    @Override
    public final boolean set(@NonNull String id, boolean isOnlySave, boolean fromQuickSwitch, boolean deferApply) {
        return false;
    }
}
