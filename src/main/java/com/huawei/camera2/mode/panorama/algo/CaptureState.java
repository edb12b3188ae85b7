/*
 * Handles one still capture within a panorama sweep. onResume requests the picture, restarts
 * preview and arms a 4000 ms timeout on the calling thread's looper. handlImageReaderData takes
 * the image bytes, cancels the timeout and hands the image to the algorithm. It then moves to
 * SaveState when the sweep is done or a stop was requested, and otherwise back to PreviewState. An
 * interrupt, exception or timeout clears the pending stills and moves to CancelState.
 */
package com.huawei.camera2.mode.panorama.algo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.camera2.utils.Log;

public class CaptureState extends AlgoState {
    private static final String TAG = "OSGI_NCAM_" + CaptureState.class.getSimpleName();

    private static final int MSG_PICTURE_TAKEN_TIME_OUT = 1;
    private long PICTURE_TAKEN_TIME_OUT = 4000;
    private MainHandler mMainHandler;
    private StillImageData mStillImageData;
    /**
     * Set by a capture press, algorithm close or orientation change; the next image then ends the
     * sweep with SaveState instead of returning to preview.
     */
    private boolean mStopCapture = false;
    /**
     * Written under this object's lock by onInterrupt and read under it when an image arrives, so
     * an image arriving after an interrupt is reported to onPictureHasTaken as null.
     */
    private boolean mCaptureCanceled = false;
    /**
     * Set by the timeout message; images arriving afterward are dropped.
     */
    private boolean mIsTimeout = false;
    /**
     * Gates image handling: set in onResume, cleared by pause, interrupt or exception.
     */
    private boolean canReadImager = false;

    public CaptureState(AlgoInterface algoInterface, StillImageData stillImageData) {
        super(algoInterface);
        Log.d(TAG, "data.getPictureID() = " + stillImageData.getPictureID());
        this.mStillImageData = stillImageData;
    }

    @Override
    public void onResume() {
        if (null == mMainHandler) {
            // Looper.myLooper binds the handler to the thread calling onResume, so the timeout
            // message is handled on that thread.
            mMainHandler = new MainHandler(Looper.myLooper());
        }
        canReadImager = true;
        mAlgoInterface.takePicture();
        mAlgoInterface.startPreview();

        mIsTimeout = false;
        mStopCapture = false;
        mMainHandler.sendEmptyMessageDelayed(MSG_PICTURE_TAKEN_TIME_OUT, PICTURE_TAKEN_TIME_OUT);
    }

    @Override
    public void onInterrupt() {
        synchronized (this) {
            mCaptureCanceled = true;
        }
        mAlgoInterface.clearStillImageData();
        mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
        mAlgoInterface.onPanoramaCanceled();
        canReadImager = false;
    }

    @Override
    public void onException() {
        cleanTakePictureTimeOutMessage();
        mAlgoInterface.clearStillImageData();
        mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
        canReadImager = false;
    }

    @Override
    public void onPause() {
        canReadImager = false;
        super.onPause();
    }

    @Override
    public boolean onCapture() {
        mStopCapture = true;
        return true;
    }

    @Override
    public void onCloseAlgo() {
        mStopCapture = true;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mStopCapture = true;
    }

    @Override
    public void handlImageReaderData(byte[] data) {
        if (!canReadImager) {
            Log.e(TAG, "canReadImager == false");
            return;
        }
        if (mIsTimeout) {
            if (data == null) {
                Log.e(TAG, "onPictureTaken,bytes is null!");
            }
            return;
        }
        Log.d(TAG, "onPictureTaken,size of bytes  == " + data.length);
        mIsTimeout = false;
        if (null != mMainHandler) {
            mMainHandler.removeMessages(MSG_PICTURE_TAKEN_TIME_OUT);
        }
        mStillImageData.setStillImageData(data);
        mAlgoInterface.addStillImage(mStillImageData);

        synchronized (this) {
            if (mCaptureCanceled) {
                Log.d(TAG, "onPictureTaken: mCaptureCanceled");
                mAlgoInterface.onPictureHasTaken(null);
                return;
            }
        }
        // True only when onPictureHasTaken returns false and no stop was requested;
        // onPictureHasTaken returning true, or mStopCapture set, makes it false and leads to
        // saving.
        boolean bool = !mAlgoInterface.onPictureHasTaken(mStillImageData) && !mStopCapture;
        if (!bool) {
            mAlgoInterface.unRegisterPreviewCallBack();
            Log.d(TAG, "handlImageReaderData SaveState before");
            // Skips the transition when another event has already replaced this state.
            if (mAlgoInterface.getCurrentAlgoState() instanceof CaptureState) {
                Log.d(TAG, "handlImageReaderData SaveState instanceof CaptureState");
                mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
            } else {
                Log.d(TAG, "handlImageReaderData SaveState instanceof !CaptureState");
            }
            return;
        }
        if (mAlgoInterface.getCurrentAlgoState() instanceof CaptureState) {
            // Re-registers the preview callback, which the save branch unregisters, and returns to
            // PreviewState for the next capture.
            mAlgoInterface.registerPreviewCallback();
            mAlgoInterface.onAlgoStateChanged(new PreviewState(mAlgoInterface));
        }
    }

    @Override
    public void cleanTakePictureTimeOutMessage() {
        Log.d(TAG, "cleanTakePictureTimeOutMessage");
        if (null != mMainHandler) {
            mMainHandler.removeMessages(MSG_PICTURE_TAKEN_TIME_OUT);
        }
    }

    /**
     * Delivers the timeout when no image arrived within the delay: it flags the timeout so a late
     * image is ignored, discards pending stills and cancels.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PICTURE_TAKEN_TIME_OUT:
                    mIsTimeout = true;
                    mAlgoInterface.clearStillImageData();
                    Log.d(TAG, "MSG_PICTURE_TAKEN_TIME_OUT onAlgoStateChanged(new CancelState 1111");
                    mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
                    break;
                default:
                    break;
            }
        }
    }
}
