/*
 * Base class for the time-lapse states, with default handlers for preview frames, processing end,
 * transfer end and errors that only log, and a back handler that returns false so back is not
 * consumed. Subclasses set mCameraContext in their constructors.
 */
package com.huawei.camera.model.capture.timelapse;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.util.Log;

public abstract class TimeLapseState extends AbstractCaptureState {
    private static final String TAG = "CAMERA3_" + TimeLapseState.class.getSimpleName();
    /**
     * Left null here; each subclass shown assigns it from its own constructor argument.
     */
    protected CameraContext mCameraContext;
    private CaptureMode mCaptureMode;

    public TimeLapseState(CaptureMode captureMode) {
        super(captureMode);
        this.mCaptureMode = captureMode;
    }


    public void onProcessFinished() {
        Log.d(TAG, "onProcessFinished");
    }

    public void onPreviewFrame(byte[] data) {
        Log.d(TAG, "onPreviewFrame");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void onTransferFinished() {
        Log.d(TAG, "onTransferFinished");
    }

     public void onError(int msg) {
         Log.d(TAG, String.format("onError: %d", msg));
     }
}
