/*
 * Menu parameter for manual ISO. It keeps the device's supported ISO list for the menu and a
 * slider list with "auto" removed. It sends the chosen value to the camera on apply.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;

import java.util.List;

/**
 * To set or get the manual ISO level.
 *
 */
public class ManualISOLevelParameter extends AbstractMenuParameter implements
		DeviceOperation {

    public static final String AUTO = "auto";
    private List<String> mDeviceSupports;
    private List<String> mManualSupports;

    public ManualISOLevelParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

	@Override
	public void apply(ICamera camera) {
		camera.setManualISOValue(get());
	}

	@Override
	public void queryCapability(ICamera camera) {
			// Two calls fill the two fields. Only the manual list is later stripped of "auto".
			mDeviceSupports = camera.getSupportedManualISOValues();
			mManualSupports = camera.getSupportedManualISOValues();
	}

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    public List<String> getSupportedManualValues() {
        if (mManualSupports != null && mManualSupports.size() != 0) {
            // Only the first "auto" is removed, and the stored list is changed in place.
            mManualSupports.remove(AUTO);
        }
        return mManualSupports;
    }

    /**
     * get the position in slide bar.
     * @param value string value.
     * @return position.
     */
    public int getPosition(String value) {
        // Example: ["auto","100","200"] becomes ["100","200"], so "200" returns 1. A value not in
        // the list returns 0.
        mManualSupports.remove(AUTO);
        for (int i = 0; i < mManualSupports.size(); i++) {
            if (!AUTO.equals(mManualSupports.get(i))) {
                if (value.equals(mManualSupports.get(i))) {
                    return i;
                }
            }
        }
        return 0;
    }
}
