/*
 * Manages the shutter button in video mode: capture-state changes switch between the recording
 * image and the common image and update the content description. The class is also a capture-event
 * listener and a capture-availability checker for the button; onResume registers both roles and
 * onPause removes them after restoring the common image, so the two calls must be paired.
 * Availability is blocked for 500 ms after a capture finishes, and is refused whenever AppUtil
 * reports a call in progress.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.video.VideoRecordingState;
import com.huawei.camera.model.capture.video.VideoReviewState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

/**
 * the drawable shown on shutter button in video mode.
 */
public class VideoModeDrawable extends CommonDrawable implements CaptureEventListener,
        ShutterButton.CaptureAvailableChecker {

    private static final String TAG = "CAMERA3_" + VideoModeDrawable.class.getSimpleName();

    private CameraContext mCameraContext;

    /**
     * Cleared by onCaptureFinished and set again by a delayed task; isCaptureAvailable reads it
     * before checking for a call.
     */
    private boolean mIsCaptureAvailable = true;

    /**
     * Constructor.
     * @param shutterButton the shutter button
     */
    public VideoModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
        CameraActivity cameraActivity = (CameraActivity) shutterButton.getContext();
        // The context must be a CameraActivity; the CameraContext is also cast to CameraListener
        // in onResume and onPause.
        mCameraContext = cameraActivity.getCameraContext();
    }

    @Override
    public void onResume() {
        // Sets the default image directly instead of going through CommonDrawable.onResume.
        setDefaultDrawable();
        mShutterButton.setContentDescription(2131493346);
        mShutterButton.addCaptureAvailableChecker(this);
        ((CameraListener) mCameraContext).addCaptureEventListener(this);
    }

    @Override
    public void onPause() {
        // Restores the common image before unregistering, so a pause during recording does not
        // leave the recording image on the button.
        stopVideoRecord();
        mShutterButton.removeCaptureAvailableChecker(this);
        ((CameraListener) mCameraContext).removeCaptureEventListener(this);
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        super.onCaptureStateChanged(captureState);
        // Any state other than VideoRecordingState, such as VideoReviewState, takes the else
        // branch and shows the common image.
        if (captureState instanceof VideoRecordingState) {
            startVideoRecord();
            mShutterButton.setContentDescription(2131493347);
        } else {
            mShutterButton.setContentDescription(2131493346);
            stopVideoRecord();
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter) {
        super.onParameterChanged(parameter);
    }

    /**
     * start video record.
     */
    private void startVideoRecord() {
        setDrawable(getVideoRecordDrawable());
    }

    /**
     * get video record drawable.
     * @return the video record drawable.
     */
    protected Drawable getVideoRecordDrawable() {
        // Subclasses override this to supply their own recording image; startVideoRecord calls it
        // on each entry into VideoRecordingState.
        return AppUtil.getDrawable(2130837615);
    }

    /**
     * stop video record.
     */
    private void stopVideoRecord() {
        setCommonDrawable();
    }

    @Override
    protected Drawable getDefaultDrawable() {
        setResourceId(2130838002);
        return AppUtil.getDrawable(2130838002);
    }

    @Override
    public boolean onProcessTimerCapture() {
        return false;
    }

    @Override
    public boolean needHandlePress(Point deltaEv, ShutterButtonAction.Type type) {
        // Only VideoReviewState refuses presses; every other state, including recording, accepts
        // them regardless of press type or offset.
        if (mCaptureState instanceof VideoReviewState) {
            return false;
        }
        return true;
    }

    /**
     * to know when the shutter button can capture.
     * @return if the shutter button can start capture.
     */
    @Override
    public boolean isCaptureAvailable() {
        // Example: within 500 ms of onCaptureFinished this returns false without checking for a
        // call; afterwards, during a call it shows a toast, logs and returns false, otherwise it
        // returns true.
        if (mIsCaptureAvailable) {
            Boolean isCalling = AppUtil.isCalling();
            if (isCalling) {
                TipsParameter tipsParameter = mCameraContext.getParameter(TipsParameter.class);
                if (tipsParameter != null) {
                    tipsParameter.showOnScreenToast(2131493399);
                }
                Log.e(TAG, "on the calling, do not recording");
            }
            return !isCalling;
        } else {
            return false;
        }
    }

    /**
     * called when capture is prepared.
     */
    @Override
    public void onCapturePrepare() {
    }

    /**
     * called when capture canceled.
     */
    @Override
    public void onCaptureCanceled() {
    }

    /**
     * called when capture started.
     */
    @Override
    public void onCaptureStart() {
    }

    /**
     * called when capture stopped.
     */
    @Override
    public void onCaptureStop() {
    }

    /**
     * called when capture finished.
     */
    @Override
    public void onCaptureFinished() {
        // Each call posts its own task, so a second finish inside the window does not extend it;
        // the first task re-enables capture 500 ms after the first finish.
        mIsCaptureAvailable = false;
        mShutterButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsCaptureAvailable = true;
            }
        }, 500);
    }

    @Override
    public void onFakeDataReport(int frameCount, int fps) {
    }
}
