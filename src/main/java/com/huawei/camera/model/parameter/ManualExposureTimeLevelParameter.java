/*
 * Menu parameter for manual exposure time. It keeps the device's supported list for the menu and a
 * second list for the slider with "auto" removed. It also builds display labels with an "S"
 * suffix, or an "S" prefix in right-to-left layouts. queryCapability must run before the manual
 * getters, since they read the lists it fills.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;
import com.huawei.camera.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * To set or get the manual exposure time level.
 * The used exposure time list is device supports.
 */
public class ManualExposureTimeLevelParameter extends AbstractMenuParameter implements
        DeviceOperation {

    public static final String AUTO = "auto";
    private List<String> mDeviceSupports;
    private List<String> mManualSupports;
    private List<String> mManualSupportsText;

    public ManualExposureTimeLevelParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        camera.setManualExposureTime(get());
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Both fields come from separate calls. Removing "auto" from the manual list is only meant
        // to affect that list.
        mDeviceSupports = camera.getSupportedExposureTimes();
        mManualSupports = camera.getSupportedExposureTimes();
        // Cleared so the labels are rebuilt from the newly queried list.
        mManualSupportsText = null;
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    public List<String> getSupportedManualValues() {
        if (mManualSupports != null && mManualSupports.size() != 0) {
            // List.remove(Object) drops only the first "auto" and mutates the stored list.
            mManualSupports.remove(AUTO);
        }
        return mManualSupports;
    }

    /**
     * get supported exposure time text.
     * @return view show exposure time.
     */
    public List<String> getSupportedManualText() {
        // Labels are cached after the first build and reused until the next queryCapability.
        if (mManualSupportsText != null) {
            return mManualSupportsText;
        }
        mManualSupportsText = new ArrayList<String>();
        for (int i = 0; i < mManualSupports.size(); i++) {
            if (!AUTO.equals(mManualSupports.get(i))) {
                // Example: "1/100" gives "1/100S" left-to-right and "S1/100" right-to-left.
                if (AppUtil.isLayoutDirectionRTL()) {
                    mManualSupportsText.add("S" + mManualSupports.get(i));
                } else {
                    mManualSupportsText.add(mManualSupports.get(i) + "S");
                }
            }
        }
        return mManualSupportsText;
    }

    /**
     * get the position in slide bar.
     * @param value string value.
     * @return position in slide bar.
     */
    public int getPosition(String value) {
        // Indexes count from the list after "auto" is removed. Example: ["auto","1/100","1/50"]
        // becomes ["1/100","1/50"], and "1/50" returns 1.
        mManualSupports.remove(AUTO);
        for (int i = 0; i < mManualSupports.size(); i++) {
            if (!AUTO.equals(mManualSupports.get(i))) {
                if (value.equals(mManualSupports.get(i))) {
                    return i;
                }
            }
        }
        // An unmatched value maps to the first slider position.
        return 0;
    }
}
