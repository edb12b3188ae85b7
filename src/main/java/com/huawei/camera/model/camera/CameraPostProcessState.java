/*
 * Handles the state in which a capture is being finished. Completion or a stop request moves the
 * operator to a new CameraPreviewState, and capture-mode changes are refused meanwhile.
 */
package com.huawei.camera.model.camera;

import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.util.Log;

public class CameraPostProcessState extends CameraState {
    private static final String TAG = "CAMERA3_" + CameraPostProcessState.class.getSimpleName();

    public CameraPostProcessState(CameraOperator operator) {
        super(operator);
    }

    @Override
    public void onResume() {
        // Resuming in this state forces the temporary flash status to "off".
        mCameraOperator.setFlashStatus("off");
    }

    @Override
    public void onCaptureFinished(boolean startPreview) {
        Log.d(TAG, "CaptureEvent: notifyCaptureFinished.");
        // The new preview state is installed before the base class handles the finish.
        CameraState newState = new CameraPreviewState(mCameraOperator, startPreview,
                true, true);
        mCameraOperator.onCameraStateChanged(newState, null);

        super.onCaptureFinished(startPreview);
    }

    @Override
    public void capture() {
        // Only a successful stop switches to preview; otherwise this state stays.
        if (mCameraOperator.stopCapture()) {
            CameraState newState = new CameraPreviewState(mCameraOperator, true,
                    true, true);
            mCameraOperator.onCameraStateChanged(newState, null);
        }
    }

    @Override
    public void onParameterChanged(Parameter p, boolean immediate) {
        super.onParameterChanged(p, immediate);
    }

    @Override
    public boolean setParameter(Parameter p, boolean immediate) {
        // Returning false refuses capture-mode changes in this state.
        if (p instanceof CaptureModeParameter) {
            return false;
        }
        return super.setParameter(p, immediate);
    }

    @Override
    public boolean onBackPressed() {
        // Back stops the capture as a capture call would and always reports the key as handled.
        capture();
        return true;
    }
}
