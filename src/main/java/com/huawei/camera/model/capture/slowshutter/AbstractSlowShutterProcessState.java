/*
 * Restores the normal layout when processing ends: on stop it sets the relayout parameter back to
 * none and the zoom control to on. It does so only if the relayout is still snapshot2preview, the
 * value the capturing state applies. This is the restore that the capturing state skips after
 * setNoFinished, so the layout is reset once, at the end of processing.
 */
package com.huawei.camera.model.capture.slowshutter;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.parameter.RelayoutModeParameter;
import com.huawei.camera.model.parameter.menu.DualCameraParameter;
import com.huawei.camera.model.parameter.menu.ZoomNeedShowParameter;
import com.huawei.camera.util.Log;

/**
 * Abstract slow shutter process state; restores the layout parameters when it stops.
 */
public class AbstractSlowShutterProcessState extends AbstractCaptureState {
    private static final String TAG = "CAMERA3_" + AbstractSlowShutterProcessState.class.getSimpleName();

    public AbstractSlowShutterProcessState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStop() {
        super.onStop();
        setSlowShutterParameter();
    }

    /**
     * set RelayoutParameter for mini thumb view display.
     */
    public void setSlowShutterParameter() {
        Log.i(TAG, "setSlowShutterParameter = " + false);
        RelayoutModeParameter relayoutParameter = mCaptureMode
                .getParameter(RelayoutModeParameter.class);
        // The check makes the restore a no-op when the layout was already reset or never changed,
        // so repeated stops send no extra request.
        if (relayoutParameter != null
            && "snapshot2preview".equals(relayoutParameter.get())) {
            DualCameraParameter dualCameraParameter = mCaptureMode
                .getParameter(DualCameraParameter.class);
            ZoomNeedShowParameter zoomNeedShowParameter = mCaptureMode
                .getParameter(ZoomNeedShowParameter.class);
            relayoutParameter.set("none");
            zoomNeedShowParameter.set("on");
            // Relayout and dual camera values go to the device in one request.
            SetParameterRequest setRequest = SetParameterRequest.obtain();
            setRequest.add(relayoutParameter);
            setRequest.add(dualCameraParameter);
            DeviceManager.instance().sendRequest(setRequest);
        }
    }
}
