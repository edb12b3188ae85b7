/*
 * Pro mode on/off parameter: queryCapability offers "off" and "on" when the camera supports pro
 * mode, apply passes the current value straight to the camera, and the device default is "off".
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Pro mode.
 */
public class ProModeParameter extends AbstractMenuParameter implements DeviceOperation {

    /**
     * After construction this is only ever set to true; a later query on a camera without pro mode
     * leaves it as it was, though the supported list is emptied.
     */
    boolean mIsProSupported;
    List<String> mDeviceSupports;

    public ProModeParameter(CameraContext cameraContext) {
        super(cameraContext);

        mIsProSupported = false;
        // Capacity 2 fits the two values a supporting camera adds.
        mDeviceSupports = new ArrayList<String>(2);
    }

    @Override
    public void apply(ICamera camera) {
        String value = get();
        if (value != null) {
            camera.setProMode(value);
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mDeviceSupports.clear();
        boolean support = camera.isProModeSupported();
        if (support) {
            mIsProSupported = true;
            mDeviceSupports.add("off");
            mDeviceSupports.add("on");
        }

    }

    public boolean isProModeSupported() {
        return mIsProSupported;
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "off";
    }
}
