/*
 * Converts between pro-mode exposure compensation values and seek bar levels using the inherited
 * mMinValue, mMaxValue and mLevelCount, while reporting a fixed -2 to 2 range with 5 big and 3
 * small levels to the seek bar. A level change is turned into a one-decimal value string, stored,
 * and set on the device at once.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.LimitedSeekBarValueProvider;
import com.huawei.camera.util.MathUtil;

/**
 * Exposure compensation parameter of pro mode, maps values to seek bar levels.
 */

public class ProExposureCompensationParameter extends ExposureCompensationParameter implements
        LimitedSeekBarValueProvider {

    private static final String TAG = "CAMERA3_" + ProExposureCompensationParameter.class.getSimpleName();

    public ProExposureCompensationParameter(CameraContext context) {
        super(context);
    }

    @Override
    public int getBigLevelCount() {
        return 5;
    }

    @Override
    public int getSmallLevelCount() {
        return 3;
    }

    @Override
    public int getMaxValue() {
        return 2;
    }

    @Override
    public int getMinValue() {
        return -2;
    }

    @Override
    public int getLevelCount() {
        return mLevelCount;
    }

    @Override
    public boolean needShowTipsValue() {
        return true;
    }

    @Override
    public String getValueFromLevel(int level) {
        // Linear map from level to value. With min -2, max 2 and 9 levels, level 6 gives 4 * 6 / 8
        // - 2 = 1.0.
        float value = (float) ((mMaxValue - mMinValue) * level) / (mLevelCount - 1) + mMinValue;
        return String.valueOf(MathUtil.roundFloatBy1Decimal(value));
    }

    @Override
    public int getLevelFromValue(String choice) {
        // Inverse of getValueFromLevel: with the same numbers, "1.0" gives (1 + 2) / 4 * 8 = 6.
        float value = (Float.valueOf(choice) - mMinValue) / (mMaxValue - mMinValue) * (mLevelCount - 1);
        return MathUtil.roundFloatToInt(value);
    }

    @Override
    public int getCurrentLevel() {
        // Same mapping applied to the current value, so get() must hold a numeric string here.
        float value = (mLevelCount - 1) * (Float.valueOf(get()) - mMinValue) / (mMaxValue - mMinValue);
        return MathUtil.roundFloatToInt(value);
    }

    @Override
    public void onLevelChanged(int level) {
        set(getValueFromLevel(level));
        // true pushes the new value to the device immediately rather than waiting for a later
        // apply.
        mCameraContext.setParameter(this, true);
    }
}
