/*
 * Offers long-press burst as an "on"/"off" menu only when the camera supports it and focusing is
 * supported. apply sends nothing to the device.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.FocusParameter;

import java.util.ArrayList;
import java.util.List;

public class LongPressBurstParameter extends AbstractMenuParameter implements DeviceOperation {

    private List<String> mSupports = new ArrayList<String>();

    public LongPressBurstParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Cleared first, so failing either check leaves an empty list; both conditions must hold
        // for any entry to be added.
        mSupports.clear();
        FocusParameter focusParam = mCameraContext.getParameter(FocusParameter.class);
        if (camera.isSupportedLongPressBurst() && focusParam.isFocusSupported()) {
            mSupports.add("on");
            mSupports.add("off");
        }
    }
}
