package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes brightness as logic steps centred on 0 for a seek bar, mapped by index to device values.
 */
public class BrightnessParameter extends AbstractMenuParameter implements DeviceOperation,
        SeekBarMenuItem {

    // mLogicSupports is a range of logic steps around 0, symmetric for an odd count; an index into it
    // selects the device value at the same index in mDeviceSupports
    private List<String> mLogicSupports;
    // mDeviceSupport is brightness exposure compensation value that device support
    private List<String> mDeviceSupports;

    public BrightnessParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        // Nothing is sent before a capability query has filled both lists.
        if (mLogicSupports == null || mDeviceSupports == null) {
            return;
        }

        int index = CollectionUtil.findIndexByValue(mLogicSupports, get());
        // Values outside the logic range are ignored instead of sent.
        if (index != -1) {
            String deviceBright = mDeviceSupports.get(index);
            camera.setBrightness(deviceBright);
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        if (mLogicSupports == null) {
            mLogicSupports = new ArrayList<String>();
        } else {
            mLogicSupports.clear();
        }
        if (mDeviceSupports != null) {
            // Clears the old list before it is replaced, which also empties any list a caller
            // still holds.
            mDeviceSupports.clear();
        }

        mDeviceSupports = camera.getSupportedBrightness();

        if (mDeviceSupports != null) {
            // A count of n gives exactly n steps, e.g. 7 gives -3..3; an even count ends one
            // short of symmetric, e.g. 4 gives -2..1, so every index stays within the device list.
            int min = -mDeviceSupports.size() / 2;
            int max = (mDeviceSupports.size() - 1) / 2;
            for (int temp = min; temp <= max; temp++) {
                mLogicSupports.add(String.valueOf(temp));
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
        if (supports == null || supports.size() == 0) {
            return "0";
        } else {
            // Mirrors the upper bound used in queryCapability, but over menu supports rather than
            // device values.
            return String.valueOf((supports.size() - 1) / 2);
        }
    }

    @Override
    public String getShowMinValue() {
        List<Support> supports = getSupports();
        if (supports == null || supports.size() == 0) {
            return "0";
        } else {
            return String.valueOf(-supports.size() / 2);
        }
    }

}
