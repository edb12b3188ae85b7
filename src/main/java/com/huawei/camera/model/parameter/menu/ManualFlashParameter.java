/*
 * Offers a fixed "on"/"off" menu whatever the camera reports, and on apply forwards the stored
 * value through setManualFlash.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ManualFlashParameter extends AbstractMenuParameter implements DeviceOperation {
    private static final String TAG = "CAMERA3_" + ManualFlashParameter.class.getSimpleName();
    private List<String> mDeviceSupports = new ArrayList<String>();

    public ManualFlashParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
        Log.d(TAG, "ManualFlashParameter apply setManualFlash get()=" + get());
        // The stored value is passed as is, even when it is null.
        camera.setManualFlash(get());

    }

    @Override
    public void queryCapability(ICamera camera) {
        // Cleared first so repeated queries do not duplicate entries; the camera argument is not
        // consulted.
        mDeviceSupports.clear();
        mDeviceSupports.add("on");
        mDeviceSupports.add("off");
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }
}
