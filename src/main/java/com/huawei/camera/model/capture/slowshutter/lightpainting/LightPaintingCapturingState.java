/*
 * Adds a flash reset to the slow shutter capturing state for light painting. Entering capture
 * applies only the base layout change, while restoring the layout also forces the manual flash off
 * and sends it to the device.
 */
package com.huawei.camera.model.capture.slowshutter.lightpainting;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.slowshutter.AbstractSlowShutterCapturingState;
import com.huawei.camera.model.parameter.menu.ManualFlashParameter;
import com.huawei.camera.util.Log;

/**
 * Light painting capturing state; turns the manual flash off when the capture layout is restored.
 */
public class LightPaintingCapturingState extends AbstractSlowShutterCapturingState {
    private static final String TAG = "CAMERA3_" + LightPaintingCapturingState.class.getSimpleName();

    public LightPaintingCapturingState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void setSlowShutterParameter(boolean enable) {
        super.setSlowShutterParameter(enable);
        Log.i(TAG, "setSlowShutterParameter = " + enable);
        // Runs after the base request, so the flash off goes in a second, separate request, and
        // only when the layout is being restored.
        if (enable == false) {
            ManualFlashParameter manualFlash = mCaptureMode
                    .getParameter(ManualFlashParameter.class);
            manualFlash.set("off");
            SetParameterRequest setRequest = SetParameterRequest.obtain();
            setRequest.add(manualFlash);
            DeviceManager.instance().sendRequest(setRequest);
        }
    }

}
