/*
 * Measures camera latencies for testing by timestamping events and logging elapsed milliseconds
 * under an [HDTEST] tag. The constructor registers the instance with CameraManager for focus,
 * focus-move, camera-switch, capture and thumbnail callbacks. Frame counting, shutter press and
 * preview display are plain methods that the code driving the camera has to call itself. Most logs
 * measure from the last shutter press stored by pressShutterButton, so that call must come before
 * capture for those numbers to mean anything. TestShutterCallback separately wraps a shutter
 * callback to log the delay from its creation to onShutter.
 */
package com.huawei.camera.testhelper;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;

import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.AutoFocusEventListener;
import com.huawei.camera.model.camera.AutoFocusMoveEventListener;
import com.huawei.camera.model.camera.CameraSwitchEventListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.OnThumbnailListener;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.util.Log;

public class HDTest implements AutoFocusEventListener, AutoFocusMoveEventListener,
                                       CameraSwitchEventListener, CaptureEventListener,
                                       OnThumbnailListener {
    private static final String TAG = "CAMERA3_" + HDTest.class.getSimpleName();

    /**
     * Frames counted in the current window of at least one second; zero marks that the next frame
     * opens a new window.
     */
    private int mPreviewFrameRate = 0;
    private long mLastPreviewFrameTime = 0;

    /**
     * Zero until the first press; several methods check this to skip logging before any press.
     */
    private long mPressShutterButtonTime;
    /**
     * Stamped at each capture start and used as the base for the burst per-picture time.
     */
    private long mPressShutterButtonTimeOnBest;
    private long mCameraSwitchStartTime;
    private long mAutoFocusStartTime;
    private long mAutoFocusMovingStartTime;

    private int mNumber;

    private CameraManager mCameraManager;

    /**
     * Registration happens at construction, so the instance receives callbacks as soon as it
     * exists.
     */
    public HDTest(CameraManager camera) {
        mCameraManager = camera;

        mCameraManager.addAutoFocusEventListener(this);
        mCameraManager.addAutoFocusMoveEventListener(this);
        mCameraManager.addCameraSwitchEventListener(this);
        mCameraManager.addCaptureEventListener(this);
        mCameraManager.addOnThumbnailListener(this);
    }

    @Override
    public void onThumbnail(Bitmap bitmap, boolean needAnimation) {
        Log.v(TAG, "[HDTEST] Shot2ThumbnailTime=" +
            (System.currentTimeMillis() - mPressShutterButtonTime) + "ms");
    }

    /**
     * Call once per preview frame. The first call of a window stamps its start, and the first call
     * at least 1000 ms later logs the count and resets it, so the next call opens a new window;
     * e.g. 30 frames with the last at 1005 ms logs PreviewFrameRate=30.
     */
    public void countPreviewFrameRate() {
        if (0 == mPreviewFrameRate) {
            mLastPreviewFrameTime = System.currentTimeMillis();
        }

        mPreviewFrameRate ++;

        long time_now = System.currentTimeMillis();

        /* log frame rate per second */
        if ((time_now - mLastPreviewFrameTime) >= 1000) {
            Log.d(TAG, "[HDTEST] PreviewFrameRate=" + mPreviewFrameRate);
            mPreviewFrameRate = 0;
        }
    }

    /**
     * The previous press is saved before being overwritten, so shot-to-shot time is logged only
     * from the second press on.
     */
    public void pressShutterButton() {
        long pressShutterButtonTimetemp = mPressShutterButtonTime;
        mPressShutterButtonTime = System.currentTimeMillis();
        if (pressShutterButtonTimetemp != 0) {
            Log.v(TAG, "[HDTEST] Shot2ShotTime=" +
                (mPressShutterButtonTime - pressShutterButtonTimetemp) + "ms");
        }
    }

    public void previewShow() {
        if (mPressShutterButtonTime != 0) {
            Log.v(TAG, "[HDTEST] Shot2PreviewTime=" +
                (System.currentTimeMillis() - mPressShutterButtonTime) + "ms");
        }
    }

    private boolean isVideoMode() {
        return mCameraManager.getParameter(CaptureModeParameter.class).isVideoMode();
    }

    @Override
    public void onAutoFocusStart(Point touchPoint) {
        mAutoFocusStartTime = System.currentTimeMillis();
    }

    @Override
    public void onAutoFocus(boolean finalStatus) {
        // Only a successful focus is timed; a failed one logs nothing.
        if (finalStatus) {
            Log.v(TAG, "[HDTEST] AutoFocusTime=" +
                (System.currentTimeMillis() - mAutoFocusStartTime) + "ms");
        }
    }

    @Override
    public void onAutoFocusStop() {
        // Nothing to do.
    }

    @Override
    public void onAutoFocusMoving(boolean started) {
        // A moving start stamps the time, and a moving stop logs the duration since that stamp.
        if (started) {
            mAutoFocusMovingStartTime = System.currentTimeMillis();
        } else {
            Log.v(TAG, "[HDTEST] AutoFocusMovingTime=" +
            (System.currentTimeMillis() - mAutoFocusMovingStartTime) + "ms");
        }
    }

    @Override
    public void onCameraSwitchStart() {
        mCameraSwitchStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCameraSwitchFinish() {
        Log.v(TAG, "[HDTEST] CameraSwitchTime=" +
            (System.currentTimeMillis() - mCameraSwitchStartTime) + "ms");
    }

    @Override
    public void onCapturePrepare() {
        // Nothing to do.
    }

    @Override
    public void onCaptureCanceled() {
        // Nothing to do.
    }

    @Override
    public void onCaptureStart() {
        // Video start latency is logged only in video mode after a press, but the capture start
        // time is stamped in every mode.
        if (mPressShutterButtonTime != 0) {
            if (isVideoMode()) {
                Log.v(TAG, "[HDTEST] VideoStartTime=" +
                    (System.currentTimeMillis() - mPressShutterButtonTime) + "ms");
            }
        }
        mPressShutterButtonTimeOnBest = System.currentTimeMillis();
    }

    @Override
    public void onCaptureStop() {
        // Nothing to do.
    }

    @Override
    public void onCaptureFinished() {
        if (mPressShutterButtonTime != 0) {
            if (isVideoMode()) {
                Log.v(TAG, "[HDTEST] VideoStopTime=" +
                    (System.currentTimeMillis() - mPressShutterButtonTime) + "ms");
            }
        }
    }

    @Override
    public void onFakeDataReport(int number, int total) {
        mNumber = number;
        // Logs once, when number + 1 equals total, which treats number as zero-based; the average
        // is the time since onCaptureStart divided by total, e.g. 10 pictures in 2000 ms gives
        // 200ms.
        if (total == (mNumber + 1)) {
            Log.v(TAG, "[HDTEST] Burst total=" + total + ";Pictures 1PictureCostTime="
                    + ((System.currentTimeMillis() - mPressShutterButtonTimeOnBest) / total)
                    + "ms");
        }
    }

    /**
     * Wraps a shutter callback: the start is stamped at construction, and onShutter logs the lag
     * in milliseconds without a unit suffix, then forwards to the wrapped callback if one was
     * given.
     */
    public static class TestShutterCallback implements Camera.ShutterCallback {
        private Camera.ShutterCallback mCallback;
        private long mTakePictureStart;

        public TestShutterCallback(Camera.ShutterCallback callback) {
            mCallback = callback;
            mTakePictureStart = System.currentTimeMillis();
        }

        @Override
        public void onShutter() {
            Log.d(TAG, "[HDTEST] ShutterLagTime="
                + (System.currentTimeMillis() - mTakePictureStart));
            if (mCallback != null) {
                mCallback.onShutter();
            }
        }
    }
}
