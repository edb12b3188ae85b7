/*
 * Flash feature under the box feature id: it reuses FlashFunction's values, UI, reading and
 * availability, but set always returns false and changes no camera parameters.
 */
package app.flash;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 * flash box feature
 */
public final class FlashBoxFunction extends FlashFunction {
    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.FLASH_BOX;
    }

    @Override
    public boolean set(@NonNull String value, boolean needSave, boolean saveRestoreInvalid, boolean enable) {
        return false;
    }
}
