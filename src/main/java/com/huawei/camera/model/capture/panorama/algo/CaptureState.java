/*
 * Algorithm state that takes one still picture and waits for its callback. On entry it requests
 * the picture and starts a 4000 ms timeout on the entering thread's looper. A real image that
 * arrives before the timeout goes to the backend. The state then moves to SaveState if capture was
 * stopped or the backend accepts the picture as final; otherwise it moves back to PreviewState. An
 * interrupt, an exception or the timeout clears pending image data and moves to CancelState.
 */
package com.huawei.camera.model.capture.panorama.algo;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera.util.CameraUtil;

/**
 * 
 * Describer camera algorithm been captured.
 */
public class CaptureState extends AlgoState implements Camera.PictureCallback {
    private StillImageData mStillImageData;
    /**
     * Set by onCapture, onCloseAlgo or onOrientationChanged, and forces SaveState after the
     * current picture.
     */
    private boolean mStopCapture = false;
    /**
     * Read and written while synchronized on this instance. Once it is set by an interrupt, a late
     * picture is still handed over but causes no state change.
     */
    private boolean mCaptureCanceled = false;
    MainHandler mMainHandler;
    private static final int TIME_OUT = 1;
    private long PICTURE_TAKEN_TIME_OUT = 4000;
    private boolean mIsTimeout = false;

    public CaptureState(AlgoInterface panoramaInterface, StillImageData imageData) {
        super(panoramaInterface);
        mStillImageData = imageData;
    }

    @Override
    public void onResume() {
        // The startPreview flag is true only when the picture ID is 0.
        mAlgoInterface.takePicture(this, mStillImageData.getPictureID() == 0);
        mAlgoInterface.startPreview();
        // The handler is created lazily on the looper of the thread calling onResume, so that
        // thread must have a looper.
        if (mMainHandler == null) {
            mMainHandler = new MainHandler(Looper.myLooper());
        }
        mIsTimeout = false;
        // If no picture arrives within 4000 ms, MainHandler marks the timeout and cancels.
        mMainHandler.sendEmptyMessageDelayed(TIME_OUT, PICTURE_TAKEN_TIME_OUT);
    }

    @Override
    public void onInterrupt() {
        synchronized (this) {
            mCaptureCanceled = true;
        }
        // Removes the pending timeout so it cannot trigger a second cancel.
        if (mMainHandler != null) {
            mMainHandler.removeMessages(TIME_OUT);
        }
        mAlgoInterface.clearStillImageData();
        mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
        // Unlike onException, an interrupt also reports the cancellation to listeners directly.
        mAlgoInterface.onPanoramaCanceled();
    }

    @Override
    public void onException() {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(TIME_OUT);
        }
        mAlgoInterface.clearStillImageData();
        mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
    }

    /***
     * if picture taken timeout, stop the algorithm receiving data.
     * 
     * @param data
     *            - the captured image data.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Ignores data that isRealImage rejects, and any picture arriving after the timeout fired.
        if (!CameraUtil.isRealImage(data) || mIsTimeout) {
            return;
        }
        mIsTimeout = false;
        mMainHandler.removeMessages(TIME_OUT);
        mStillImageData.setStillImageData(data);
        // The image is queued to the backend before the cancel check, so an interrupted capture
        // still hands over this picture.
        mAlgoInterface.addStillImage(mStillImageData);
        synchronized (this) {
            if (mCaptureCanceled) {
                return;
            }
        }
        // onPictureTaken is always called, before the stop flag is checked. If it returns false
        // and no stop was requested, preview resumes; otherwise the state saves. Example: the
        // backend returns true, so the next state is SaveState even though mStopCapture is false.
        if (!mAlgoInterface.onPictureTaken(mStillImageData) && !mStopCapture) {
            mAlgoInterface.onAlgoStateChanged(new PreviewState(mAlgoInterface));
        } else {
            mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
        }
    }

    /***
     * during the capturing algorithm, received the onCapture information
     */
    @Override
    public boolean onCapture() {
        mStopCapture = true;
        return true;
    }

    /***
     * during the capturing algorithm, closeAlgo algorithm
     */
    @Override
    public void onCloseAlgo() {
        mStopCapture = true;
    }

    /***
     * during the capturing algorithm, the phone orientation has changed
     */
    @Override
    public void onOrientationChanged(int orientation) {
        mStopCapture = true;
    }

    /***
     * if time out , stop the algorithm receiving the still image data
     * 
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TIME_OUT:
                // Sets the timeout flag first so a late onPictureTaken is ignored, then clears
                // pending data and cancels.
                mIsTimeout = true;
                mAlgoInterface.clearStillImageData();
                mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
                break;
            default:
                break;
            }
        }
    }
}
