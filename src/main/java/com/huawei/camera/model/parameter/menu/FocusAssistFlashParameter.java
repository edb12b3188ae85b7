/*
 * Offers the device's focus assist modes as a menu choice, shown as a single-option item only in
 * the pro photo capture mode, and sends the chosen mode to the camera on apply; default is the
 * device default value.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.pro.ProPhotoMode;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class FocusAssistFlashParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mDeviceSupports = new ArrayList<String>();

    public FocusAssistFlashParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
        // A null value, as before any choice is available, sends nothing.
        String mode = get();
        if (mode != null) {
            camera.setFocusAssistMode(mode);
        }
    }

    @Override
    public boolean shouldHideSingleSupport() {
        // A lone supported value is hidden unless the current capture mode is the pro photo mode;
        // without a capture mode parameter it is always hidden.
        CaptureModeParameter captureModeParameter = mCameraContext
                .getParameter(CaptureModeParameter.class);
        if (captureModeParameter == null) {
            return true;
        } else {
            return !ProPhotoMode.class.getName().equals(captureModeParameter.get());
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Copied entry by entry into a cleared list, so a null device list leaves it empty instead
        // of stale.
        mDeviceSupports.clear();
        List<String> deviceSupports = camera.getSupportedFocusAssistModes();
        if (deviceSupports != null) {
            for (String deviceSupportString : deviceSupports) {
                mDeviceSupports.add(deviceSupportString);
            }
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "default";
    }
}
