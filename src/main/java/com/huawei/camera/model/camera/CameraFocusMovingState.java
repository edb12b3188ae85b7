/*
 * Tracks continuous autofocus while the lens is moving. On resume it resets the focus area. When
 * movement stops or an autofocus result arrives, it returns to preview. A capture request is
 * deferred to a state that waits for movement to finish, and a touch-metering request starts a new
 * focusing pass.
 */
package com.huawei.camera.model.camera;

import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;

import com.huawei.camera.util.Log;

public class CameraFocusMovingState extends CameraState {
    private static final String TAG = ("CAMERA3_" + CameraFocusMovingState.class.getSimpleName());

    public CameraFocusMovingState(CameraOperator operator) {
        super(operator);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onResume() {
        this.mCameraOperator.resetFocusArea();
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onAutoFocusMoving(boolean moving) {
        if (!moving) {
            // Leaves for preview first, then forwards the stop notification to the operator.
            this.mCameraOperator.onCameraStateChanged(new CameraPreviewState(this.mCameraOperator, false, false, false), null);
            this.mCameraOperator.onAutoFocusMoving(moving);
            return;
        }
        // A repeated start report is only logged and ignored.
        Log.e(TAG, "onAutoFocusMoving(true) called in CameraFocusMovingState.");
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void capture() {
        // The capture is not taken yet; the next state takes it once focus stops moving.
        this.mCameraOperator.onCameraStateChanged(new CameraFocusMovedCaptureState(this.mCameraOperator), null);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onAutoFocus(boolean success) {
        this.mCameraOperator.onCameraStateChanged(new CameraPreviewState(this.mCameraOperator, false, false, false), null);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback callback) {
        return this.mCameraOperator.requestQRCodePreviewFrame(callback);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean canBurst() {
        Log.d(TAG, String.format("Call onLongPress in %s.", getClassName()));
        return true;
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void enterManualFocus() {
        this.mCameraOperator.onCameraStateChanged(new CameraPreviewState(this.mCameraOperator, false, false, false), null);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean autoFocusMetering(Point panAFPoint) {
        // Unlike the locked state, the point is passed on as given. CameraFocusingState drops a
        // null point or one with a non-positive coordinate.
        if (!this.mCameraOperator.isTouchFocusSupported()) {
            return false;
        }
        this.mCameraOperator.onCameraStateChanged(new CameraFocusingState(this.mCameraOperator, panAFPoint, true), null);
        return true;
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean setFocus(RectF focus) {
        // Delegated straight to the operator without any state change.
        return this.mCameraOperator.setFocus(focus);
    }
}
