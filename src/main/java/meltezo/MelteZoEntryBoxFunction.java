/*
 * Gives the mode function a separate feature id for its entry box; this variant's set only returns
 * false, so it never persists or switches modes.
 */
package meltezo;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

public final class MelteZoEntryBoxFunction extends MelteZoModeFunction {
    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.AI_TRACKING_MODE_ENTRY_BOX;
    }

    @Override
    public final boolean set(@NonNull String str, boolean z, boolean z2, boolean z3) {
        // Returns false for any value, without calling the parent set, so choosing a value from
        // the entry box stores nothing and switches no mode.
        return false;
    }
}
