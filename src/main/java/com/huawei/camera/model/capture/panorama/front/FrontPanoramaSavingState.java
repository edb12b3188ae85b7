/*
 * Saving state for the front panorama. It sets the camera device's flash status to off before the
 * panorama saving work starts, and back to null, the default, after that work stops. If there is
 * no capture mode or no camera device, the flash update is skipped.
 */
package com.huawei.camera.model.capture.panorama.front;

import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.panorama.PanoramaSavingState;

public class FrontPanoramaSavingState extends PanoramaSavingState {

    public FrontPanoramaSavingState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStart() {
        // The flash is forced off before super.onStart, so it is already off when the saving work
        // begins.
        setFlashTempStatus("off");
        super.onStart();
    }

    @Override
    public void onStop() {
        // null is default flash status
        setFlashTempStatus(null);
        super.onStop();
    }

    private void setFlashTempStatus(String status) {
        // The flash update is skipped without error when the capture mode or its camera device is
        // null.
        if (mCaptureMode == null) {
            return;
        }
        AbstractCameraDevice camera = mCaptureMode.getCameraDevice();
        if (null != camera) {
            camera.setFlashStatus(status);
        }
    }

}
