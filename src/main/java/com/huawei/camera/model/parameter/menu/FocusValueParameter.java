/*
 * Holds the manual focus position as a slider level and converts between the device focus scale
 * and the stored value. queryCapability reads the device bounds and fills one supported value per
 * integer between them; calculateFocusValue mirrors a value within those bounds, and since the
 * mirror is its own inverse, the same function turns device readings into stored values and stored
 * values back into device values. Setting a value is ignored while mIsManualFocusChangeable is
 * false, which init resets to true. Moving the slider stores the level's value and sends it to the
 * device at once.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.InfiniteSeekBarValueProvider;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;

import java.util.ArrayList;
import java.util.List;

public class FocusValueParameter extends AbstractMenuParameter implements
        InfiniteSeekBarValueProvider, DeviceOperation, ParameterChangedListener {

    private static final String TAG = "CAMERA3_" + FocusValueParameter.class.getSimpleName();

    private List<String> mSupportedFocusValue;
    private int mMaxFocusValue;
    private int mMinFocusValue;
    /**
     * Replaced after a successful query by the range split into about 30 steps: bounds 0 and 100
     * give ceil(100 / 30) = 4.
     */
    private int mStepValue = 3;
    private ICamera mCamera;
    private boolean mIsManualFocusChangeable = true;
    private boolean mIsFocusBarShow = true;

    public FocusValueParameter(CameraContext context) {
        super(context);
        mSupportedFocusValue = new ArrayList<String>();

    }

    public boolean isManualFocusChangeable() {
        return mIsManualFocusChangeable;
    }

    public void setManualFocusChangeable(boolean isManualFocusChangeable) {
        this.mIsManualFocusChangeable = isManualFocusChangeable;
    }

    @Override
    public void init() {
        mIsManualFocusChangeable = true;
    }

    public void setFocusBarShow(boolean isFocusBarShow) {
        this.mIsFocusBarShow = isFocusBarShow;
    }

    public boolean isFocusBarShow() {
        return this.mIsFocusBarShow;
    }

    public int getMaxFocusValue() {
        return mMaxFocusValue;
    }

    public int getMinFocusValue() {
        return mMinFocusValue;
    }

    public int getStepValue() {
        return mStepValue;
    }

    @Override
    public void apply(ICamera camera) {
        // Converts the stored value back to the device scale before sending.
        camera.setFocusValue(calculateFocusValue(Integer.parseInt(get())));
    }

    @Override
    public String get() {
        String value = super.get();
        if (value == null) {
            // Falls back to -1 when nothing is stored, so the integer parsing in apply and
            // getCurrentLevel has text to read.
            value = "-1";
        }
        return value;
    }

    @Override
    public void queryCapability(ICamera camera) {
        this.mCamera = camera;
        // If either bound is missing, the previous bounds, step and list are kept.
        if (camera.getMaxFocusValue() == null || camera.getMinFocusValue() == null) {
            return;
        }

        mMaxFocusValue = Integer.parseInt(camera.getMaxFocusValue());
        mMinFocusValue = Integer.parseInt(camera.getMinFocusValue());
        int supportSize = (int) Math.ceil(((double) (mMaxFocusValue - mMinFocusValue)) / 30);
        mStepValue = supportSize;
        mSupportedFocusValue.clear();
        for (int i = 0; i < mMaxFocusValue - mMinFocusValue + 1; i++) {
            mSupportedFocusValue.add(String.valueOf(mMinFocusValue + i));
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean needToDevice) {
        // When manual focus is switched on, the stored value is synced from the camera's current
        // focus position.
        if (parameter instanceof ManualFocusParameter
                && ((ManualFocusParameter) parameter).isManualFocus() && mCamera != null) {
            set(String.valueOf(calculateFocusValue(mCamera.getFocusValue())));
        }
    }

    /**
     * Mirrors within the bounds: with min 0 and max 90, device value 30 becomes 60, and 60 maps
     * back to 30.
     */
    private int calculateFocusValue(int focusValue) {
        return mMaxFocusValue - (focusValue - mMinFocusValue);
    }

    @Override
    public void set(String value) {
        if (mIsManualFocusChangeable) {
            super.set(value);
        }
    }

    /**
     * Needs queryCapability to have stored a camera first.
     */
    public int getFocusValue() {
        return calculateFocusValue(mCamera.getFocusValue());
    }

    @Override
    public String getMaxShowingValue() {
        // The mirrored scale puts the infinity sign at the maximum end and 0 at the minimum.
        return "\u221e";
    }

    @Override
    public String getMinShowingValue() {
        return "0";
    }

    @Override
    public boolean needShowTipsValue() {
        return false;
    }

    @Override
    public int getLevelCount() {
        return mMaxFocusValue - mMinFocusValue + 1;
    }

    @Override
    public int getCurrentLevel() {
        // Levels start at 0 for the minimum bound, so with min 10 a value of 25 is level 15.
        return Integer.parseInt(get()) - mMinFocusValue;
    }

    @Override
    public String getValueFromLevel(int level) {
        return String.valueOf(mMinFocusValue + level);
    }

    @Override
    public int getLevelFromValue(String value) {
        int level = Integer.parseInt(value) - mMinFocusValue;
        return level;
    }

    @Override
    public void onLevelChanged(int level) {
        set(getValueFromLevel(level));
        mCameraContext.setParameter(this, true);
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupportedFocusValue;
    }
}
