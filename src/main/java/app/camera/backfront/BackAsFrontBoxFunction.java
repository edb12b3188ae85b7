/*
 * Variant of the back-as-front entry registered under the entry-box feature id; it keeps every
 * inherited behaviour except set, which does nothing and returns false.
 */
package app.camera.backfront;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

public final class BackAsFrontBoxFunction extends BackAsFrontFunction {
    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.BUTTON_BACK_AS_FRONT_ENTRY_BOX;
    }

    @Override
    public final boolean set(@NonNull String key, boolean updateUi, boolean report, boolean doingRecord) {
        return false;
    }
}
