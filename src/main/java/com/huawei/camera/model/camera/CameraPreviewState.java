/*
 * Camera state for a running preview. Its onResume can start the device preview, then always
 * starts face and target detection, and afterwards can cancel autofocus, restore flash and reset
 * the focus area, as chosen by the constructor flags. Capture, touch focus, autofocus and the
 * start of focus movement leave this state by passing a new state to the operator's
 * onCameraStateChanged. QR preview-frame requests and focus-rect setting go straight to the
 * operator, and burst is always allowed.
 */
package com.huawei.camera.model.camera;

import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;

import com.huawei.camera.util.Log;

public class CameraPreviewState extends CameraState {
    /** Tag for class. */
    private static final String TAG = "CAMERA3_" + CameraPreviewState.class.getSimpleName();
    /**
     * All four flags start false. The four-argument constructor never sets mResetFocusArea, so
     * only the five-argument form can enable the focus-area reset.
     */
    private boolean mStartPreview = false;
    private boolean mCancelAutoFocus = false;
    private boolean mRestoreFlash = false;
    private boolean mResetFocusArea = false;

    /**
     * Constructor.
     * @param cameraOperator The camera operator.
     * @param startPreview Indicate if start preview.
     * @param cancelAutoFocus Indicate if cancel auto focus.
     * @param restoreFlash Indicate if restore flash.
     */
    public CameraPreviewState(CameraOperator cameraOperator, boolean startPreview, boolean cancelAutoFocus,
            boolean restoreFlash) {
        super(cameraOperator);
        mStartPreview = startPreview;
        mCancelAutoFocus = cancelAutoFocus;
        mRestoreFlash = restoreFlash;
    }

    public CameraPreviewState(CameraOperator cameraOperator, boolean startPreview, boolean cancelAutoFocus,
            boolean restoreFlash, boolean resetFocusArea) {
        // Reuses the four-argument constructor so the three shared flags are set in one place,
        // then adds only the focus-area flag.
        this(cameraOperator, startPreview, cancelAutoFocus, restoreFlash);
        mResetFocusArea = resetFocusArea;
    }

    @Override
    public void onResume() {
        if (mStartPreview) {
            mCameraOperator.startPreview();
        }
        // Face and target detection start on every resume whatever the flags. They run after the
        // optional preview start and before the optional focus and flash steps.
        mCameraOperator.startFaceDetection(true);
        mCameraOperator.startTargetDetection();
        if (mCancelAutoFocus) {
            mCameraOperator.cancelAutoFocus();
        }
        if (mRestoreFlash) {
            // Passes null as the flash status. What null selects is decided by the operator.
            mCameraOperator.setFlashStatus(null);
        }
        if (mResetFocusArea) {
            Log.v(TAG, "CameraPreviewState :mResetFocusArea");
            mCameraOperator.resetFocusArea();
        }
    }

    @Override
    public void capture() {
        mCameraOperator.onCameraStateChanged(new CameraCapturingState(mCameraOperator), null);
    }

    @Override
    public boolean autoFocusMetering(Point touchPoint) {
        boolean ret = true;
        // When touch focus is unsupported, the method returns false and no state change happens.
        // Otherwise the operator moves to a focusing state built with the touch point and true,
        // and the method returns true.
        if (!mCameraOperator.isTouchFocusSupported()) {
            ret = false;
        } else {
            mCameraOperator.onCameraStateChanged(new CameraFocusingState(mCameraOperator, touchPoint, true), null);
        }
        return ret;
    }

    @Override
    public void onAutoFocusMoving(boolean isMoving) {
        // Only the start of movement (true) is handled, and false has no effect. The state change
        // happens before the operator is told about the movement.
        if (isMoving) {
            mCameraOperator.onCameraStateChanged(new CameraFocusMovingState(mCameraOperator), null);
            mCameraOperator.onAutoFocusMoving(isMoving);
        }
    }

    @Override
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback qrCodeCallback) {
        return mCameraOperator.requestQRCodePreviewFrame(qrCodeCallback);
    }

    @Override
    public boolean canBurst() {
        Log.d(TAG, String.format("Call onLongPress in %s.", getClassName()));
        return true;
    }

    @Override
    public boolean setFocus(RectF areaF) {
        return mCameraOperator.setFocus(areaF);
    }

    @Override
    public boolean autoFocus(Point point) {
        // Unlike autoFocusMetering, this skips the touch-focus support check, passes false to the
        // focusing state and always reports true.
        mCameraOperator.onCameraStateChanged(new CameraFocusingState(mCameraOperator, point, false), null);
        return true;
    }
}
