/*
 * Holds a finished intent recording for review. Leaving it by stop or back reports capture
 * finished and returns to a new preview state. getResultData bundles the output file's thumbnail,
 * Uri and mime type for the calling app.
 */
package com.huawei.camera.model.capture.video;

import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.ThirdPartyResultData;

/**
 * use to record the status of camera is when video was save but not complete the callback.
 */
public class VideoReviewState extends AbstractCaptureState {
    private static final String TAG = "CAMERA3_" + VideoReviewState.class.getSimpleName();

    /**
     * Constructor.
     * 
     * @param captureMode The mode of the capture.
     */
    public VideoReviewState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        ((VideoMode) mCaptureMode).notifyCaptureFinished();
        // Capture finished is reported whenever this state is stopped by a transition.
        super.onStop();
    }

    @Override
    public boolean stopCapture() {
        mCaptureMode.notifyCaptureFinished();
        mCaptureMode.onCaptureStateChanged(new VideoPreviewState(mCaptureMode));
        return true;
    }

    public ThirdPartyResultData getResultData() {
        // The thumbnail comes from the final output file because getThumbnail gets true; the Uri
        // is null until onMediaSaved stores one.
        VideoMode videoMode = (VideoMode) getCurrentMode();
        ThirdPartyResultData resultData = new ThirdPartyResultData(
                videoMode.getThumbnail(true), null, videoMode.getVideoUri(), null,
                videoMode.getMimeType(), null);
        return resultData;
    }

    @Override
    public boolean onBackPressed() {
        return stopCapture();
    }
}
