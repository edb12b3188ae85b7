/*
 * Handles a capture requested during an autofocus pass. It prepares the capture on resume, waits
 * for the autofocus result and then moves to capturing, whether focus succeeded or not.
 */
package com.huawei.camera.model.camera;

import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;

public class CameraFocusedCaptureState extends CameraState {
    public CameraFocusedCaptureState(CameraOperator operator) {
        super(operator);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onResume() {
        this.mCameraOperator.onCapturePrepare();
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onPause() {
        // Face detection, paused by the focusing state, is resumed when this state is left.
        this.mCameraOperator.resumeFaceDetection();
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onAutoFocus(boolean success) {
        // The success flag is ignored, so a failed focus still leads to capture.
        this.mCameraOperator.onCameraStateChanged(new CameraCapturingState(this.mCameraOperator), null);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean setParameter(Parameter parameter, boolean commit) {
        // Capture-mode changes are refused until the pending capture proceeds.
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
