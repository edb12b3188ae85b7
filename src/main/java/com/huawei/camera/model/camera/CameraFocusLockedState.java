/*
 * Holds the camera in a focused-and-locked state after an autofocus pass, and falls back to
 * preview after a fixed delay unless focus is locked. A Handler message with code 1 serves as the
 * timer: onResume posts it, onPause removes it, and handleMessage switches to a preview state when
 * it fires. lockFocus and unlockFocus only flip mLockFocus, which both the timer callback and
 * unlockFocus check before leaving the state. Capture, touch metering, plain autofocus and manual
 * focus each hand control to a new state through the operator.
 */
package com.huawei.camera.model.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

public class CameraFocusLockedState extends CameraState {
    /**
     * Created with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that builds this state.
     */
    private Handler mHandler;
    /**
     * When true, an expiring timer leaves the state unchanged and onResume does not start the
     * timer.
     */
    private boolean mLockFocus;

    public CameraFocusLockedState(CameraOperator operator, boolean isLockFocus) {
        super(operator);
        this.mHandler = new Handler() {
            // Returns to the preview state once the lock timer expires, unless focus is locked
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        if (!CameraFocusLockedState.this.mLockFocus) {
                            CameraFocusLockedState.this.mCameraOperator.onCameraStateChanged(CameraFocusLockedState.this.getCameraPreviewState(), null);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        this.mLockFocus = false;
        // The caller's flag replaces the false set just before it.
        this.mLockFocus = isLockFocus;
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onResume() {
        if (!this.mLockFocus) {
            // A state resumed with focus already locked posts no timer, so it stays here until
            // unlockFocus or another transition.
            startTimer();
        }
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void onPause() {
        // Face detection is resumed and the pending timer message removed, so a paused state
        // cannot switch to preview later.
        this.mCameraOperator.resumeFaceDetection();
        stopTimer();
    }

    /**
     * Delay in milliseconds before the timer fires, so the lock lasts six seconds.
     */
    public int getLockedTime() {
        return 6000;
    }

    private void startTimer() {
        this.mHandler.sendEmptyMessageDelayed(1, getLockedTime());
    }

    private void stopTimer() {
        this.mHandler.removeMessages(1);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void lockFocus() {
        this.mLockFocus = true;
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void unlockFocus() {
        this.mLockFocus = false;
        // A pending message means the timer will still switch to preview once it fires and finds
        // mLockFocus false. Without one (the timer never started, or it fired while locked), the
        // switch happens here instead.
        if (!this.mHandler.hasMessages(1)) {
            this.mCameraOperator.onCameraStateChanged(new CameraPreviewState(this.mCameraOperator, false, true, false, true), null);
        }
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public void capture() {
        this.mCameraOperator.onCameraStateChanged(new CameraCapturingState(this.mCameraOperator), null);
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean autoFocusMetering(Point pt) {
        // Touch metering is rejected, and the state kept, when the operator lacks touch focus or
        // no point is given.
        if (!this.mCameraOperator.isTouchFocusSupported() || pt == null) {
            return false;
        }
        this.mCameraOperator.onCameraStateChanged(new CameraFocusingState(this.mCameraOperator, pt, true), null);
        return true;
    }

    @Override // com.huawei.camera.model.camera.CameraState
    public boolean autoFocus(Point pt) {
        this.mCameraOperator.onCameraStateChanged(new CameraFocusingState(this.mCameraOperator, pt, false), null);
        return true;
    }

    public CameraState getCameraPreviewState() {
        return new CameraPreviewState(this.mCameraOperator, false, true, false);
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
