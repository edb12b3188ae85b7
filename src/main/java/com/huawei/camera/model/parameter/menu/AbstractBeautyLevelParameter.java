/*
 * Exposes the device's beauty level range as menu values and sends the selected level to the
 * camera. queryCapability rebuilds the supported list as decimal strings from the device minimum
 * to maximum inclusive. It leaves the list empty when either bound is -1. get falls back to "5"
 * when the menu delegate holds no value, and apply parses that string as an integer.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBeautyLevelParameter extends AbstractMenuParameter
        implements DeviceOperation {
    private List<String> mDeviceSupports;

    private int mMinLevel;
    private int mMaxLevel;

    public AbstractBeautyLevelParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        camera.setBeautyLevel(Integer.valueOf(get()));
    }

    @Override
    public void queryCapability(ICamera camera) {
        // The list is created once and cleared on each query, so callers holding it keep seeing
        // the same instance.
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        mDeviceSupports.clear();
        mMinLevel = camera.getMinBeautyLevel();
        mMaxLevel = camera.getMaxBeautyLevel();
        if (mMinLevel != -1 && mMaxLevel != -1) {
            // Example: min 0 and max 3 give "0", "1", "2", "3".
            for (int temp = mMinLevel; temp <= mMaxLevel; temp++) {
                mDeviceSupports.add(String.valueOf(temp));
            }
        }
    }

    @Override
    public String get() {
        String value = mMenuParameter.get();
        if (value == null) {
            value = getDeviceDefaultValue();
        }
        return value;
    }

    @Override
    public String getDeviceDefaultValue() {
        return String.valueOf(5);
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    public int getMinLevel() {
        return mMinLevel;
    }

    public int getMaxLevel() {
        return mMaxLevel;
    }

}
