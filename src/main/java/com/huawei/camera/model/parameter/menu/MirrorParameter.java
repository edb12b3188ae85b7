/*
 * Controls image mirroring: the device mirror opens only when the value is "on" and the session is
 * not a back-camera watermark capture. Both values are offered for any non-front camera, and for a
 * front camera only if the device supports mirroring. An inner CommonMenuParameter gives a
 * brand-dependent default.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.watermark.WaterMarkMode;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CustomConfigurationUtil;

import java.util.ArrayList;
import java.util.List;

public class MirrorParameter extends AbstractMenuParameter implements DeviceOperation {

    private List<String> mSupports;

    public MirrorParameter(CameraContext cameraContext) {
        super(cameraContext);
        // The inherited mMenuParameter is assigned to the inner subclass defined below.
        mMenuParameter = new MirrorCommonMenuParameter(cameraContext);
        mSupports = new ArrayList<String>();
    }

    @Override
    public void apply(ICamera camera) {
        if ("on".equals(get()) && !isBackWaterMarkMode()) {
            camera.openMirror();
        } else {
            camera.closeMirror();
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mSupports.clear();
        // For example a back camera lists on/off even if isMirrorSupported is false, while a front
        // camera without support gets an empty list.
        if (!mCameraContext.getParameter(CameraIdParameter.class).isFrontCamera()
            || camera.isMirrorSupported()) {
            mSupports.add("on");
            mSupports.add("off");
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public boolean shouldHideSingleSupport() {
        return true;
    }

    private boolean isBackWaterMarkMode() {
        // True only when the capture mode value equals WaterMarkMode's class name and the camera
        // is not front-facing.
        return (WaterMarkMode.class.getName().equals(mCameraContext
            .getParameter(CaptureModeParameter.class).get()))
            && !mCameraContext.getParameter(CameraIdParameter.class).isFrontCamera();
    }

    private class MirrorCommonMenuParameter extends CommonMenuParameter {
        public MirrorCommonMenuParameter(CameraContext cameraContext) {
            super(cameraContext);
        }

        @Override
        public synchronized String findDefaultValue() {
            if (mSupports == null) {
                return null;
            }
            // Brand 0 defaults to "off"; any other brand value defaults to "on".
            return CustomConfigurationUtil.getBrand() == 0 ? "off" : "on";
        }
    }
}
