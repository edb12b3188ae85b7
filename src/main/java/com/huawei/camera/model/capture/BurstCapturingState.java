/*
 * Capture state that is active while a burst runs. A new capture while in this state is not
 * handled. Stopping the capture tells the device to end the burst, with the picture count and
 * interval set to zero and the stop flag set. It then hands control back to
 * BurstMode.onCaptureStopped, which returns the mode to preview.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.parameter.BurstParameter;

public class BurstCapturingState extends AbstractCaptureState {

    public BurstCapturingState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // empty
    }

    /**
     * Returns false, so a second shutter press during a burst is reported as not handled.
     */
    @Override
    public boolean onCapture() {
        return false;
    }

    @Override
    public boolean stopCapture() {
        BurstParameter parameter = mCaptureMode.getCameraContext().getParameter(
                BurstParameter.class);
        parameter.setPictureNumber(0);
        parameter.setBurstInterval(0);
        parameter.setStopBurstFlag(true);
        SetParameterRequest parametersRequest = SetParameterRequest.obtain();
        parametersRequest.add(parameter);
        DeviceManager.instance().sendRequest(parametersRequest);

        // The cast assumes this state belongs to a BurstMode. BurstMode.onCapture creates it with
        // itself as the mode.
        BurstMode burstMode = (BurstMode) getCurrentMode();
        burstMode.onCaptureStopped();
        return true;
    }
}
