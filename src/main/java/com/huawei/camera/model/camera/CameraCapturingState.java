/*
 * Handles a capture in progress. On resume it asks the operator to capture, and each outcome hands
 * control to another CameraState through onCameraStateChanged: a failure or finish leads to
 * preview, or to a locked-focus state, and a stop leads to post-processing. Capture-mode changes
 * are refused, and a repeat capture request stops the capture.
 */
package com.huawei.camera.model.camera;

import android.graphics.Point;

import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FocusLockedParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.util.Log;

/**
 * Camera is capturing.
 * @see CameraState
 */
public class CameraCapturingState extends CameraState {
    private static final String TAG = "CAMERA3_" + CameraCapturingState.class.getSimpleName();

    public CameraCapturingState(CameraOperator cameraOperator) {
        super(cameraOperator);
    }

    @Override
    public void onResume() {
        // A false result from capture() counts as a failed capture. Listeners get a cancel event
        // and the state drops straight back to preview.
        if (mCameraOperator.capture()) {
            mCameraOperator.onCaptureStart();
            Log.i(TAG, "CaptureEvent: onCaptureStart.");
        } else {
            mCameraOperator.onCaptureCanceled();
            mCameraOperator.onCameraStateChanged(new CameraPreviewState(mCameraOperator, true, true, false), null);
            Log.i(TAG, "CaptureEvent: onCapture failed and switch to CameraPreviewState.");
        }
    }

    @Override
    public void onPause() {
        mCameraOperator.removeTarget();
        Log.i(TAG, "CaptureEvent: onCaptureStop.");
    }

    @Override
    public void onCaptureFinished(boolean startPreview) {
        Log.d(TAG, "CaptureEvent: onCaptureFinished.");
        mCameraOperator.onCaptureStop();
        // The startPreview flag is handed to whichever next state is chosen.
        if (shouldNotLockedFocus()) {
            mCameraOperator.onCameraStateChanged(new CameraPreviewState(mCameraOperator, startPreview, true, false),
                    null);
        } else {
            mCameraOperator.onCameraStateChanged(new CameraCapturingFocusLockedState(mCameraOperator, startPreview),
                    null);
        }
        super.onCaptureFinished(startPreview);
    }

    /**
     * Returns true when there is no reason to lock focus: focus is unsupported, a continuous mode
     * is active, manual focus is on, or focus is already locked. If there is no FocusParameter, it
     * returns false and the locked state follows. For example, "continuous-picture" gives true and
     * leads to preview.
     */
    private boolean shouldNotLockedFocus() {
        boolean isNotLockedFocus = false;
        FocusParameter focusParameter = mCameraOperator.getCameraContext().getParameter(FocusParameter.class);
        if (null != focusParameter) {
            String focusMode = focusParameter.get();
            ManualFocusParameter manualFocusParm = mCameraOperator.getCameraContext().getParameter(
                    ManualFocusParameter.class);
            isNotLockedFocus = !focusParameter.isFocusSupported()
                    // continuous focus modes do not lock focus after capturing completes
                    || "continuous-picture".equals(focusMode)
                    || "continuous-video".equals(focusMode) || manualFocusParm != null
                    && manualFocusParm.isManualFocus()
                    || mCameraOperator.getCameraContext().getParameter(FocusLockedParameter.class).isFocusLocked();
        }
        return isNotLockedFocus;
    }

    @Override
    public void onCaptureStop() {
        Log.d(TAG, "CaptureEvent: onCaptureStop.");
        // The switch to post-processing goes through the camera device's runOnUiThread instead of
        // being made directly.
        mCameraOperator.getCameraDevice().runOnUiThread(new Runnable() {
            public void run() {
                mCameraOperator.onCameraStateChanged(new CameraPostProcessState(mCameraOperator), null);
            }
        });
        mCameraOperator.onCaptureStop();
    }

    @Override
    public void capture() {
        // A second capture request during capture stops the current capture.
        mCameraOperator.stopCapture();
    }

    @Override
    public boolean setParameter(Parameter parameter, boolean immediately) {
        // Capture mode cannot change during capture, and returning false reports that the
        // parameter was not applied.
        if (parameter instanceof CaptureModeParameter) {
            return false;
        }
        return super.setParameter(parameter, immediately);
    }

    @Override
    public boolean onBackPressed() {
        return mCameraOperator.onBackPressed();
    }

    @Override
    public boolean autoFocusMetering(Point focusPoint) {
        boolean isFocusing = false;
        // Touch focus during capture needs both a point and operator support. Otherwise it returns
        // false, and no focus starts.
        if (null != focusPoint && mCameraOperator.isTouchFocusWhenCapturingSupported()) {
            mCameraOperator.onAutoFocusStart(focusPoint);
            mCameraOperator.setFocusPoint(focusPoint, true);
            isFocusing = mCameraOperator.autoFocus(true);
        }
        return isFocusing;
    }
}
