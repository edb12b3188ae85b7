/*
 * Variant of the dual video entry function that reports the box feature id and whose set always
 * returns false without switching modes.
 */
package app.callerio;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 * Dual video entry function
 */
public final class DualVideoEntryBoxFunction extends DualVideoEntryFunction {
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.DUAL_VIDEO_ENTRY_BOX;
    }

    @Override
    public final boolean set(@NonNull String value, boolean needStore, boolean needHintToast, boolean isRestoreValue) {
        return false;
    }
}
