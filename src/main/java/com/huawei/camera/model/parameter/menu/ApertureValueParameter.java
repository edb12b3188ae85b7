/*
 * Maps the device's supported aperture list onto a menu setting and a slider-style position.
 * queryCapability stores the list as the device returns it, and apply sends the current value when
 * one is set. The index and ratio helpers translate between list positions and values.
 * getShowingValue pairs the list with a fixed table of display labels by index, asserting that
 * both have the same length.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.AssertUtil;

import java.util.List;

public class ApertureValueParameter extends AbstractMenuParameter implements DeviceOperation {
    private static final String TAG = "CAMERA3_"
            + ApertureValueParameter.class.getSimpleName();
    private List<String> mSupportedApertureValue;
    /**
     * Display labels matched to the supported list position by position, so the device list is
     * expected to hold exactly this many entries in the same order.
     */
    private static final String[] mShowingValues = {
            "F 0.95",
            "F 1.2", "F 1.4", "F 2.0", "F 2.4", "F 2.8",
            "F 3.2", "F 3.5", "F 4.0", "F 4.5", "F 5.6", "F 6.3",
            "F 7.1", "F 8.0", "F 11", "F 13", "F 16",
    };

    public ApertureValueParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        if (get() != null) {
            camera.setApertureValue(get());
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mSupportedApertureValue = camera.getSupportedAperture();
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupportedApertureValue;
    }

    @Override
    public String getDeviceDefaultValue() {
        AssertUtil.Assert(mSupportedApertureValue != null
                && mSupportedApertureValue.size() > 0);
        // get the default value
        int defaultIndex = (int) (((float) mSupportedApertureValue.size() / 2) + 0.5) - 1;
        return mSupportedApertureValue.get(defaultIndex);
    }

    /**
     * @return the ratio of current aperture value:[minAperture, maxAperture]
     */
    public float getCurrentRatio() {
        // Example: with 17 values and the current value at index 8, the ratio is 8 / 16 = 0.5.
        int indexOfCurrent = mSupportedApertureValue.indexOf(get());
        return (float) (indexOfCurrent)
                / (mSupportedApertureValue.size() - 1);
    }

    public String getMaxValue() {
        return mSupportedApertureValue.get(mSupportedApertureValue.size() - 1);
    }

    public String getMinValue() {
        return mSupportedApertureValue.get(0);
    }

    public int getCurrentIndex() {
        return mSupportedApertureValue.indexOf(get());
    }

    /**
     * The index must lie within 0 to size - 1; the value is stored through the menu delegate.
     */
    public void setCurrentIndex(int index) {
        set(mSupportedApertureValue.get(index));
    }

    public int getSize() {
        return mSupportedApertureValue.size();
    }

    /**
     * Get the value of aperture string that will be shown
     */
    public String getShowingValue() {
        AssertUtil.Assert(mSupportedApertureValue != null && get() != null);
        int index = mSupportedApertureValue.indexOf(get());
        AssertUtil.Assert(mShowingValues != null
                && mSupportedApertureValue.size() == mShowingValues.length);
        return mShowingValues[index];
    }

}
