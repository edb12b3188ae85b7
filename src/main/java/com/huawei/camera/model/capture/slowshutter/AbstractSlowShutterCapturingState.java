package com.huawei.camera.model.capture.slowshutter;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.parameter.RelayoutModeParameter;
import com.huawei.camera.model.parameter.menu.ZoomNeedShowParameter;
import com.huawei.camera.util.Log;

/**
 *Abstract Slow Shutter Capture Capturing State Represents the state when a image is being captured.
 */
public class AbstractSlowShutterCapturingState extends AbstractCaptureState {
    private static final String TAG = "CAMERA3_" + AbstractSlowShutterCapturingState.class.getSimpleName();
    /**
     * True only between onStart and setNoFinished; decides whether onStop puts the normal layout
     * back.
     */
    boolean isFinished = false;

    public AbstractSlowShutterCapturingState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting the state arms the restore, so a plain stop always undoes the capture layout.
        isFinished = true;
        setSlowShutterParameter(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Skipped when the mode hands over to a processing state, which restores the layout itself
        // when it stops.
        if (isFinished) {
            setSlowShutterParameter(false);
        }
    }

    /**
     * set isFinished false, so stopping this state keeps the capture layout parameters.
     */
    public void setNoFinished() {
        isFinished = false;
    }

    @Override
    public boolean onBackPressed() {
        // Back while capturing runs the mode's capture, which stops the exposure and moves to
        // processing; the event is always consumed.
        mCaptureMode.onCapture();
        return true;
    }

    /**
     * set RelayoutParameter for mini thumb view display
     *
     * @param enable true to apply the capture layout, false to restore the normal one
     */
    public void setSlowShutterParameter(boolean enable) {
        Log.i(TAG, "setSlowShutterParameter = " + enable);
        RelayoutModeParameter relayoutParameter = mCaptureMode
                .getParameter(RelayoutModeParameter.class);
        ZoomNeedShowParameter zoomNeedShowParameter = mCaptureMode
                .getParameter(ZoomNeedShowParameter.class);
        // Only the relayout value goes to the device; the zoom flag is just set on the parameter.
        if (enable == true) {
            relayoutParameter.set("snapshot2preview");
            zoomNeedShowParameter.set("off");
        } else {
            relayoutParameter.set("none");
            zoomNeedShowParameter.set("on");
        }
        SetParameterRequest setRequest = SetParameterRequest.obtain();
        setRequest.add(relayoutParameter);
        DeviceManager.instance().sendRequest(setRequest);
    }

}
