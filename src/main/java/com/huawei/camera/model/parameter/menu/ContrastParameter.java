package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides contrast information.
 */
public class ContrastParameter extends AbstractMenuParameter implements DeviceOperation, SeekBarMenuItem {

    /**
     * Raw contrast values reported by the device, position-matched to mLogicSupports.
     */
    private List<String> mDeviceSupports;
    /**
     * Symmetric UI levels such as "-2".."2"; index i here maps to index i of mDeviceSupports.
     */
    private List<String> mLogicSupports;

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public ContrastParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        // Nothing is applied until queryCapability has filled both lists.
        if (mLogicSupports == null || mDeviceSupports == null) {
            return;
        }
        // The logical value is translated to the device value at the same position; an unknown
        // value leaves the device untouched.
        int index = CollectionUtil.findIndexByValue(mLogicSupports, get());
        if (index == -1) {
            return;
        }
        String value = mDeviceSupports.get(index);
        camera.setContrast(value);
    }

    @Override
    public void queryCapability(ICamera camera) {
        if (mLogicSupports == null) {
            mLogicSupports = new ArrayList<String>();
        } else {
            mLogicSupports.clear();
        }
        if (mDeviceSupports != null) {
            mDeviceSupports.clear();
        }
        // Replaces the list that was just cleared, so the earlier clear only affects whoever still
        // holds the old list.
        mDeviceSupports = camera.getSupportedContrast();
        if (mDeviceSupports != null) {
            // With 5 device values this gives -2..2, five entries matching by position. With an
            // even count such as 4 it gives -2..1, four entries, matching the device list.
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
        List<Support> supportls = getSupports();
        if (supportls == null || supportls.size() == 0) {
            return "0";
        }
        // Same upper bound as the range built in queryCapability, over the menu support count.
        return String.valueOf((supportls.size() - 1) / 2);
    }

    @Override
    public String getShowMinValue() {
        List<Support> supportls = getSupports();
        if (supportls == null || supportls.size() == 0) {
            return "0";
        }
        return String.valueOf(-supportls.size() / 2);
    }
}
