/*
 * Active recording state: on start it picks a focus mode and notes the start time, and on stop it
 * closes stereo, stops pause/resume, sends the stop-recording request and restores focus. Capture
 * and back presses within the first 2500 ms do not stop recording. After that, stopRecording moves
 * to a new VideoReviewState for a video-capture intent, or to the mode's preview state otherwise.
 * The mode is passed as the MediaSavedListener for the stop request, so it must implement that
 * interface.
 */
package com.huawei.camera.model.capture.video;

import android.os.SystemClock;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.StopRecordingRequest;
import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.StereoParameter;
import com.huawei.camera.model.parameter.TargetDetectionParameter;
import com.huawei.camera.model.parameter.VideoPauseResumeParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.util.Log;

/**
 * use to record the status of camera is recording for video.
 */
public class VideoRecordingState extends AbstractCaptureState {
    private static final String TAG = "CAMERA3_" + VideoRecordingState.class.getSimpleName();
    private FocusParameter mFocus;
    private long mStartTime;

    /**
     * Constructor.
     * 
     * @param captureMode The mode of the capture.
     */
    public VideoRecordingState(CaptureMode captureMode) {
        super(captureMode);
        mFocus = mCaptureMode.getParameter(FocusParameter.class);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Manual focus with EDOF support wins; otherwise continuous video focus is used when a
        // target is detected, and auto focus if not. The choice is applied at once.
        String focusMode = "auto";

        if (mCaptureMode.getParameter(TargetDetectionParameter.class).isTargetExists()) {
            focusMode = "continuous-video";
        }

        if (mCaptureMode.getParameter(ManualFocusParameter.class).isManualFocus()
                && mFocus.isFocusModeSupported("edof")) {
            mFocus.set("edof");
        } else {
            mFocus.set(focusMode);
        }

        mCaptureMode.setParameter(mFocus, true);
        // Elapsed realtime is used so the 2500 ms guard is unaffected by wall-clock changes.
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        StereoParameter stereoParameter = mCaptureMode.getParameter(StereoParameter.class);
        stereoParameter.closeStereo();
        stereoParameter.notify(null, true);
        VideoPauseResumeParameter videoPauseResumeParameter =
                mCaptureMode.getParameter(VideoPauseResumeParameter.class);
        videoPauseResumeParameter.stop();
        videoPauseResumeParameter.notify(null, true);

        // stop Recording
        DeviceManager.instance().sendRequest(
                new StopRecordingRequest(mCaptureMode.getCameraContext(),
                        (MediaSavedListener) mCaptureMode));

        // A manual focus is only turned off; otherwise the focus parameter is reset and applied
        // again.
        ManualFocusParameter manualFocus = mCaptureMode.getParameter(ManualFocusParameter.class);
        if (manualFocus != null && manualFocus.isManualFocus()) {
            manualFocus.setManualFocus(false);
        } else {
            mFocus.reset();
            mCaptureMode.setParameter(mFocus, true);
        }

        // A capture intent only reports that capture stopped, and the review state reports
        // finished later; other entries report capture finished now.
        if (mCaptureMode.getParameter(CameraEntryParameter.class).isVideoCaptureIntent()) {
            ((VideoMode) mCaptureMode).notifyCaptureStop();
        } else {
            mCaptureMode.notifyCaptureFinished();
        }
    }

    @Override
    public boolean onCapture() {
        // finish recording, ignored during the first 2.5 seconds
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        // Example: a press at 1800 ms returns false and recording continues; a press at 3000 ms
        // stops it.
        return (duration < 2500) ? false : stopRecording();
    }

    public boolean stopRecording() {
        if (mCaptureMode.getParameter(CameraEntryParameter.class).isVideoCaptureIntent()) {
            mCaptureMode.onCaptureStateChanged(new VideoReviewState(mCaptureMode));
        } else {
            mCaptureMode.onCaptureStateChanged(mCaptureMode
                    .getCaptureState(VideoPreviewState.class));
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        long duration = SystemClock.elapsedRealtime() - mStartTime;
        // Inside the guard the back press is consumed without stopping.
        return (duration < 2500) ? true : stopRecording();
    }
}
