/*
 * Offers a fixed on/off choice for metering separation and sends the current value to the device
 * when it is non-null.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class MeteringSeparateStateParameter extends AbstractMenuParameter implements DeviceOperation {

    private List<String> mDeviceSupports;

    public MeteringSeparateStateParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void queryCapability(ICamera camera) {
        // The list is created lazily and reused, and cleared before refilling, so repeated queries
        // never duplicate entries; before the first query getSupportedValues returns null.
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        mDeviceSupports.clear();
        mDeviceSupports.add("on");
        mDeviceSupports.add("off");
    }

    @Override
    public void apply(ICamera camera) {
        if (get() == null) {
            return;
        } else {
            camera.setMeteringSeparationState(get());
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

}
