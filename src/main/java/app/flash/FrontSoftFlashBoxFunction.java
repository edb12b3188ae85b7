/*
 * Front soft flash variant under the box feature id: it keeps FrontSoftFlashFunction's reading,
 * values and UI, while set always returns false and changes nothing.
 */
package app.flash;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 * front soft flash box feature
 */
public final class FrontSoftFlashBoxFunction extends FrontSoftFlashFunction {
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FLASH_FRONT_SOFT_BOX;
    }

    @Override
    public boolean set(@NonNull String value, boolean needSave, boolean saveRestoreInvalid, boolean enable) {
        return false;
    }
}
