/*
 * Records the time-lapse by sampling preview frames into the AvcEncoder shared through
 * TimeLapseMode. onStart turns the QR code parameter off, starts the encoder and registers the
 * preview callback, and onStop turns QR code back on. A frame is kept only when more than the
 * sample interval minus 25 ms has passed since the last kept one; it is then copied, converted
 * from NV21 to NV12 and queued. stopCapture, also reached from a shutter press or an error,
 * unregisters the callback and moves the mode to PostCaptureState.
 */
package com.huawei.camera.model.capture.timelapse;

import android.os.SystemClock;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.SoundParameter;
import com.huawei.camera.model.parameter.menu.QrCodeParameter;
import com.huawei.camera.util.Log;

import java.util.Arrays;

public class CapturingState extends TimeLapseState {
    private static final String TAG = "CAMERA3_" + CapturingState.class.getSimpleName();
    private TimeLapseMode mTimeLapseMode;
    private int mPreviewFrameCount;
    /**
     * Time of the last kept frame; because it starts at construction, the first frame is kept only
     * about 475 ms after the state is built.
     */
    private long mCurrentTime = System.currentTimeMillis();
    private int mFrameInterval = 500;
    private AvcEncoder mAvcEncoder;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public CapturingState(TimeLapseMode timeLapseMode, CameraContext mCameraContext) {
        super(timeLapseMode);
        this.mTimeLapseMode = timeLapseMode;
        this.mCameraContext = mCameraContext;
        this.mAvcEncoder = timeLapseMode.getEncoder();
        PreviewSizeParameter previewSizeParameter = mCameraContext.getParameter(PreviewSizeParameter.class);
        mPreviewWidth = previewSizeParameter.get().width;
        mPreviewHeight = previewSizeParameter.get().height;
    }

    @Override
    public void onStart() {
        super.onStart();
        QrCodeParameter qrCodeParameter = mCameraContext.getParameter(QrCodeParameter.class);
        if (qrCodeParameter != null) {
            qrCodeParameter.set("off");
            mCameraContext.setParameter(qrCodeParameter);
        }

        mAvcEncoder.start();
        mTimeLapseMode.registerPreviewCallback();
    }

    @Override
    public void onStop() {
        super.onStop();
        QrCodeParameter qrCodeParameter = mCameraContext.getParameter(QrCodeParameter.class);
        if (qrCodeParameter != null) {
            qrCodeParameter.set("on");
            mCameraContext.setParameter(qrCodeParameter);
        }
    }

    @Override
    public boolean stopCapture() {
        // With fewer than three kept frames while the app is running, the stop request is ignored
        // and recording continues.
        if (mPreviewFrameCount < 3) {
            if (!mCameraContext.isPaused()) {
                return false;
            }

            // While paused, the missing frames are waited out before stopping anyway, e.g. one
            // kept frame at 500 ms gives a 1000 ms sleep.
            SystemClock.sleep((3 - mPreviewFrameCount) * mFrameInterval);
        }

        SoundParameter soundParameter = mCameraContext.getParameter(SoundParameter.class);
        soundParameter.playSound(10);

        mTimeLapseMode.unRegisterPreviewCallback();
        mTimeLapseMode.onTimeLapseStateChanged(new PostCaptureState(mTimeLapseMode, mCameraContext));

        return false;
    }

    @Override
    public boolean onCapture() {
        stopCapture();
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        mTimeLapseMode.registerPreviewCallback();
        if ((System.currentTimeMillis() - mCurrentTime) > (mFrameInterval - 25)) {
            mPreviewFrameCount++;
            mCurrentTime = System.currentTimeMillis();
            // The swap below works in place, so converting a copy leaves the camera's buffer
            // unchanged.
            byte[] newData = Arrays.copyOf(data, data.length);
            mAvcEncoder.queuePreviewFrame(convertNV21ToNV12(newData, mPreviewWidth, mPreviewHeight));
            Log.d(TAG, "mPreviewFrameCount: " + mPreviewFrameCount);
        }

        // At 1200 kept frames the count halves to 600 and the interval doubles from 500 to 1000
        // ms, so the threshold becomes 975 ms, and the encoder is told to fold.
        if (mPreviewFrameCount >= 1200) {
            mPreviewFrameCount = mPreviewFrameCount / 2;
            mFrameInterval = mFrameInterval * 2;
            Log.d(TAG, "start folding");
            mAvcEncoder.startFolding();
        }
    }

    @Override
    public boolean onBackPressed() {
        mTimeLapseMode.stopCapture();
        return true;
    }

    @Override
    public void onError(int msg) {
        stopCapture();
    }

    private byte[] convertNV21ToNV12(byte[] data, int width, int height) {
        // The Y plane is width*height bytes, e.g. 921600 for 1280x720; everything after it is
        // interleaved chroma, stored V then U in NV21 and U then V in NV12.
        int ySize = width * height;
        int vSize = ySize;

        // swap each interleaved chroma byte pair after the Y plane
        while (vSize < data.length) {
            byte temp = data[vSize];
            data[vSize] = data[vSize + 1];
            data[vSize + 1] = temp;
            vSize += 2;

        }
        return data;
    }
}
