package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Saturation is shown as logical steps around 0, and each step maps by position onto a
 * device value.
 */
public class SaturationParameter extends AbstractMenuParameter
        implements
            DeviceOperation,
            SeekBarMenuItem {

    private List<String> mLogicSupports;
    private List<String> mDeviceSupports;

    public SaturationParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        if (mLogicSupports == null || mDeviceSupports == null) {
            return;
        }

        // A logical value maps to the device value at the same index, so both lists must stay the
        // same length and order.
        int index = CollectionUtil.findIndexByValue(mLogicSupports, get());
        if (index != -1) {
            String effect = mDeviceSupports.get(index);
            camera.setSaturation(effect);
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        if (mLogicSupports == null) {
            mLogicSupports = new ArrayList<String>();
        }
        else {
            mLogicSupports.clear();
        }

        if (mDeviceSupports != null) {
            mDeviceSupports.clear();
        }
        mDeviceSupports = device.getSupportedSaturation();

        if (mDeviceSupports != null) {
            // For example, 5 device values give -2..2, which is 5 logical values. An even count
            // such as 4 gives -2..1, the same count as the device list holds.
            int minValue = -mDeviceSupports.size() / 2;
            int maxValue = minValue + mDeviceSupports.size() - 1;
            for (int index = minValue; index <= maxValue; index++) {
                mLogicSupports.add(String.valueOf(index));
            }
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mLogicSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "0";
    }

    @Override
    public String getShowMaxValue() {
        List<Support> supports = getSupports();
        // Same upper bound as the logical list; an empty or null support list shows 0.
        return (supports == null || 0 == supports.size()) ? "0"
                : String.valueOf((supports.size() - 1) / 2);
    }

    @Override
    public String getShowMinValue() {
        List<Support> supports = getSupports();
        return (supports == null || 0 == supports.size()) ? "0"
                : String.valueOf(-supports.size() / 2);
    }
}
