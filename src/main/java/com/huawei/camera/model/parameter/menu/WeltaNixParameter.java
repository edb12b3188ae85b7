/*
 * BeautyParameter variant that offers "on" and "off" only when the camera reports WeltaNix
 * support. After the superclass apply, it also sets video-recording face beauty to "on" or "off"
 * to match its value.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

public class WeltaNixParameter extends BeautyParameter {

    /**
     * Captured in queryCapability; until then, setVideoRecordingFaceBeauty does nothing.
     */
    private ICamera mCamera;

    public WeltaNixParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        super.apply(camera);
        if ("on".equals(this.get())) {
            this.setVideoRecordingFaceBeauty("on");
        } else {
            this.setVideoRecordingFaceBeauty("off");
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        mCamera = camera;
        mDeviceSupports.clear();
        if (camera.isWeltaNixSupported()) {
            mDeviceSupports.add("on");
            mDeviceSupports.add("off");
        }
    }

    public void setVideoRecordingFaceBeauty(String weltaNixStatus) {
        if (mCamera != null) {
            mCamera.setVideoRecordingFaceBeauty(weltaNixStatus);
        }
    }
}
