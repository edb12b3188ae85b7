/*
 * Runs one autofocus pass, optionally centred on a touch point and optionally setting metering. On
 * resume it pauses face detection, reports the start, applies the point and calls autofocus. The
 * result moves to the locked state, carrying any lock requested meanwhile. A capture during the
 * pass waits in a focused-capture state for the result.
 */
package com.huawei.camera.model.camera;

import android.graphics.Point;
import android.hardware.Camera;

import com.huawei.camera.util.Log;

public class CameraFocusingState extends CameraState {
    private static final String TAG = ("CAMERA3_" + CameraFocusingState.class.getSimpleName());
    private boolean mLockFocus;
    private boolean mSetMetering;
    private Point mTouchPoint;

    public CameraFocusingState(CameraOperator operator, Point point, boolean setMetering) {
        super(operator);
        this.mLockFocus = false;
        // The point is kept only if both coordinates are positive. For example, (0, 120) is
        // dropped, so mTouchPoint stays null and no focus point is set.
        if (point != null && point.x > 0 && point.y > 0) {
            this.mTouchPoint = point;
        }
        this.mSetMetering = setMetering;
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onResume() {
        // The lock flag is cleared on every resume, so only lock requests made during this pass
        // carry over.
        this.mLockFocus = false;
        this.mCameraOperator.pauseFaceDetection();
        this.mCameraOperator.onAutoFocusStart(this.mTouchPoint);
        if (this.mTouchPoint != null) {
            this.mCameraOperator.setFocusPoint(this.mTouchPoint, this.mSetMetering);
        }
        this.mCameraOperator.autoFocus(this.mSetMetering);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void capture() {
        Log.d(TAG, "Call capture in CameraFocusingState, capture on focus finished.");
        this.mCameraOperator.onCameraStateChanged(new CameraFocusedCaptureState(this.mCameraOperator), null);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onAutoFocus(boolean success) {
        // The lock flag is handed on, so a lockFocus call during focusing keeps the locked state's
        // timer from starting.
        this.mCameraOperator.onCameraStateChanged(new CameraFocusLockedState(this.mCameraOperator, this.mLockFocus), null);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void startPreview() {
        // A failed focus and a stop are reported before the base class restarts preview, ending
        // the pass.
        this.mCameraOperator.onAutoFocus(false);
        this.mCameraOperator.onAutoFocusStop();
        super.startPreview();
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void lockFocus() {
        this.mLockFocus = true;
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void unlockFocus() {
        this.mLockFocus = false;
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback callback) {
        return this.mCameraOperator.requestQRCodePreviewFrame(callback);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean canBurst() {
        return true;
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void enterManualFocus() {
        this.mCameraOperator.onCameraStateChanged(new CameraPreviewState(this.mCameraOperator, false, false, false), null);
    }
}
