package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;

import java.util.List;

/**
 * This class provides dual camera information.
 */
public class DualCameraParameter extends AbstractMenuParameter implements
        DeviceOperation {

    private static final String TAG = "CAMERA3_"
            + DualCameraParameter.class.getSimpleName();

    private List<String> mDeviceSupports;

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public DualCameraParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        // Only values the device reported are forwarded; a null support list skips the call.
        if (CollectionUtil.contains(mDeviceSupports, get())) {
            Log.v(TAG, "DualCameraParameter: " + get());
            camera.setDualCameraMode(get());
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mDeviceSupports = camera.getSupportedDualModes();
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    /**
     * Whether support dual camera mode.
     *
     * @return True is support dual camera mode, false else.
     */
    public boolean isSupportDualCamera() {
        if (mDeviceSupports == null) {
            return false;
        }
        // Dual camera counts as supported only when the device lists the "dual" mode.
        return mDeviceSupports.contains("dual");
    }
}
