/*
 * Handles a capture requested while continuous autofocus was still moving. On resume it prepares
 * the capture, then waits for the focus movement to stop or for an autofocus result, and either
 * one leads to the capturing state. While it waits, capture-mode changes are refused.
 */
package com.huawei.camera.model.camera;

import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.util.Log;

public class CameraFocusMovedCaptureState extends CameraState {
    private static final String TAG = ("CAMERA3_" + CameraFocusMovedCaptureState.class.getSimpleName());

    public CameraFocusMovedCaptureState(CameraOperator operator) {
        super(operator);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onResume() {
        this.mCameraOperator.onCapturePrepare();
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onAutoFocusMoving(boolean start) {
        if (!start) {
            // The state change happens before the stop is forwarded to the operator.
            this.mCameraOperator.onCameraStateChanged(new CameraCapturingState(this.mCameraOperator), null);
            this.mCameraOperator.onAutoFocusMoving(start);
            return;
        }
        // A start-of-movement report here is only logged, and the state stays the same.
        Log.e(TAG, "onAutoFocusMoving(true) called in CameraFocusMovedCaptureState.");
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onAutoFocus(boolean success) {
        this.mCameraOperator.onCameraStateChanged(new CameraCapturingState(this.mCameraOperator), null);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean setParameter(Parameter parameter, boolean commit) {
        // Returning false refuses a capture-mode change while a capture is pending. Other
        // parameters go to the base class.
        if (parameter instanceof CaptureModeParameter) {
            return false;
        }
        return super.setParameter(parameter, commit);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void enterManualFocus() {
        this.mCameraOperator.onCameraStateChanged(new CameraPreviewState(this.mCameraOperator, false, false, false), null);
    }
}
