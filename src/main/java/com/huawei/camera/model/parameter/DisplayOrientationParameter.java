/*
 * Supplies the camera display orientation and pushes it to the device as both the preview display
 * orientation and the face orientation. The value comes from the activity's current display
 * rotation and the current camera id. get and apply each run init on first use, and later calls
 * reuse the cached result until init runs again.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.CameraUtil;

public class DisplayOrientationParameter extends AbstractParameter<Integer> implements DeviceOperation {
    private boolean mInitialized = false;

    public DisplayOrientationParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void init() {
        CameraIdParameter cameraIdParameter = mCameraContext.getCurrentParameter(CameraIdParameter.class);
        mValue = CameraUtil.getDisplayOrientation(ActivityUtil.getDisplayRotation(mCameraContext.getActivity()),
                cameraIdParameter.getCameraId());
        // Marks the value as computed, so get and apply stop recomputing it.
        mInitialized = true;
    }

    @Override
    public void apply(ICamera device) {
        if (!mInitialized) {
            init();
        }
        device.setDisplayOrientation(mValue);
        device.setFaceOrientation(mValue);
    }

    @Override
    public void queryCapability(ICamera device) {
    }

    @Override
    public Integer get() {
        if (!mInitialized) {
            init();
        }
        return super.get();
    }
}
