/*
 * Light painting processing state: a capture press is forwarded to the mode's base capture, and
 * stopping restores the layout and always turns the manual flash off.
 */
package com.huawei.camera.model.capture.slowshutter.lightpainting;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.slowshutter.AbstractSlowShutterProcessState;
import com.huawei.camera.model.parameter.menu.ManualFlashParameter;

/**
 * Light painting processing state; captures through the mode and turns the manual flash off on stop.
 */
public class LightPaintingProcessState extends AbstractSlowShutterProcessState {
    private static final String TAG = "CAMERA3_" + LightPaintingProcessState.class.getSimpleName();

    /**
     * Constructor.
     *
     * @param captureMode CaptureMode
     */
    public LightPaintingProcessState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public boolean onCapture() {
        // Requires the owning mode to be a LightPaintingMode; any other mode fails the cast with
        // ClassCastException.
        return ((LightPaintingMode) (mCaptureMode)).capture();
    }

    @Override
    public void setSlowShutterParameter() {
        // The flash off request is sent even when the base restore did nothing because the layout
        // was no longer snapshot2preview.
        super.setSlowShutterParameter();
        ManualFlashParameter manualFlash = mCaptureMode
            .getParameter(ManualFlashParameter.class);
        manualFlash.set("off");
        SetParameterRequest setRequest = SetParameterRequest.obtain();
        setRequest.add(manualFlash);
        DeviceManager.instance().sendRequest(setRequest);
    }
}
