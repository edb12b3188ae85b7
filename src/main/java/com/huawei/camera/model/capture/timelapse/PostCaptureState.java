/*
 * Final state after recording: on start it stops the shared encoder, then waits for the encoder's
 * finish or error callback, either of which returns the mode to IdleState and reports the capture
 * finished.
 */
package com.huawei.camera.model.capture.timelapse;

import com.huawei.camera.model.CameraContext;

public class PostCaptureState extends TimeLapseState {
    private TimeLapseMode mTimeLapseMode;
    private AvcEncoder mAvcEncoder;
    private boolean mIsProcessing = false;

    public PostCaptureState(TimeLapseMode timeLapseMode, CameraContext mCameraContext) {
        super(timeLapseMode);
        this.mTimeLapseMode = timeLapseMode;
        this.mCameraContext = mCameraContext;
        mAvcEncoder = timeLapseMode.getEncoder();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag keeps a repeated onStart, as when TimeLapseMode.onResume restarts this state,
        // from stopping the encoder twice.
        if (!mIsProcessing) {
            mAvcEncoder.stop();
            mIsProcessing = true;
        }
    }

    @Override
    public void onTransferFinished() {
        mIsProcessing = false;
        mTimeLapseMode.onTimeLapseStateChanged(new IdleState(mTimeLapseMode, mCameraContext));
        mTimeLapseMode.notifyCaptureFinished();
    }

    @Override
    public void onError(int msg) {
        onTransferFinished();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
