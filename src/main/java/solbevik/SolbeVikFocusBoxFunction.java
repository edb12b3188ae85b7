/*
 * Box variant of the flash assist focus function that reports the box feature id and whose set
 * always returns false without applying anything.
 */
package solbevik;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 * Flash Assist Focus Function.
 */
public final class SolbeVikFocusBoxFunction extends SolbeVikFocusFunction {
    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.FLASH_ASSIST_FOCUS_BOX;
    }

    @Override
    public final boolean set(@NonNull String value, boolean needStore, boolean needHintToast, boolean isRestoreValue) {
        return false;
    }
}
