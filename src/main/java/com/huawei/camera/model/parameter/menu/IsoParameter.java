/*
 * Passes the selected ISO string to the camera and takes its supported list directly from the
 * device.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.List;

public class IsoParameter extends AbstractMenuParameter implements DeviceOperation {

    private List<String> mDeviceSupports;

    public IsoParameter(CameraContext context) {
        super(context);
    }

    @Override
    public boolean shouldHide() {
        // Hidden whenever a pro mode parameter exists and reports pro mode support; otherwise the
        // base rule decides.
        ProModeParameter proModeParameter = mCameraContext.getParameter(ProModeParameter.class);
        return (proModeParameter != null && proModeParameter.isProModeSupported()) ? true : super
                .shouldHide();
    }

    @Override
    public void apply(ICamera camera) {
        // A null value sends nothing to the camera.
        if (get() != null) {
            camera.setIso(get());
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public void queryCapability(ICamera camera) {
        if (mDeviceSupports != null) {
            mDeviceSupports.clear();
        }
        // Whatever the camera returns, including null, becomes the result of getSupportedValues.
        mDeviceSupports = camera.getSupportedIso();
    }

}
