/*
 * Continuous-shooting capture mode. onCapture sends the burst settings first, then a
 * BurstCaptureRequest, and switches to BurstCapturingState. Stopping goes through
 * BurstCapturingState.stopCapture, which calls onCaptureStopped to return to preview. The mode and
 * its inner callback share mIsInterrupt, which the callback reads through isInterrupt. On pause, a
 * running burst is stopped before the device is sent a picture count of -1.
 */
package com.huawei.camera.model.capture;

import android.graphics.Bitmap;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.callback.ICaptureCallback;
import com.huawei.camera.device.request.BurstCaptureRequest;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.parameter.BurstParameter;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.MediaNameUtil;

public class BurstMode extends CaptureMode {

    private static final String TAG = "CAMERA3_" + BurstMode.class.getSimpleName();
    protected BurstParameter mParameter = null;
    /**
     * Shared with BurstCaptureCallback.isInterrupt. It is cleared when a capture starts and set on
     * stop and on pause.
     */
    boolean mIsInterrupt = false;
    /**
     * When true, onResume keeps the current state instead of resetting to preview.
     */
    protected boolean mKeepInProcessState = false;
    protected boolean mIsCapturing;
    /**
     * The callback of the latest burst. onCaptureStopped reads its interrupt mode to decide
     * whether to notify the device.
     */
    ICaptureCallback mCurrentCallback = null;

    public BurstMode(CameraContext cameraContext) {
        super(cameraContext);
        mParameter = mCameraContext.getParameter(BurstParameter.class);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "BurstMode onResume");
        super.onResume();

        if (!mKeepInProcessState) {
            mCurrentState = new PreviewState(this);
            mCurrentState.onStart();
        }
    }

    @Override
    public boolean supportBurst() {
        return false;
    }

    protected boolean _supportBurst() {
        return super.supportBurst();
    }

    protected void doBeforeOnPause() {
        stopCapture();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "BurstMode onPause");
        doBeforeOnPause();
        mIsInterrupt = true;
        // Set after the stop step in doBeforeOnPause.
        mParameter.setPictureNumber(-1);
        SetParameterRequest parametersRequest = SetParameterRequest.obtain();
        parametersRequest.add(mParameter);
        DeviceManager.instance().sendRequest(parametersRequest);
        super.onPause();
    }

    public void onCaptureStopped() {
        setInterrupt(true);
        CaptureState state = new PreviewState(BurstMode.this);
        onCaptureStateChanged(state);
        // The device is told the capture finished when there is no callback or when its interrupt
        // mode is 0. Otherwise nothing is sent from here.
        if (mCurrentCallback == null) {
            Log.e(TAG, "onCaptureStopped : mCurrentCallback == null");
            mCameraDevice.notifyCaptureFinished(true);
        } else if (mCurrentCallback.getInterruptMode() == 0) {
            mCameraDevice.notifyCaptureFinished(true);
        }
    }

    @Override
    public boolean stopCapture() {
        // A stop with no burst running succeeds at once. The flag is cleared before delegating, so
        // a repeated stop does not reach the superclass again.
        if(!mIsCapturing){
            return true;
        }else{
            Log.i(TAG, "BurstMode stopCapture");
            mIsCapturing = false;
            return super.stopCapture();
        }
    }

    public void setInterrupt(boolean isInterrupt) {
        mIsInterrupt = isInterrupt;
    }


    @Override
    public boolean onCapture(boolean isLongPress) {
        return super.onCapture(isLongPress);
    }



    protected void doBeforeCapture() {
        // Requests as many pictures as the device reports it supports. Subclasses can override
        // this to pick another count.
        mParameter.setPictureNumber(mParameter.getDeviceSupportCount());
    }

    @Override
    public boolean onCapture() {
        mIsCapturing = true;
        mIsCaptureFinished = false;

        doBeforeCapture();

        // Uses a fixed interval of 150 and clears any stop flag left by an earlier stopCapture.
        mParameter.setBurstInterval(150);
        mParameter.setStopBurstFlag(false);
        SetParameterRequest parametersRequest = SetParameterRequest.obtain();
        parametersRequest.add(mParameter);
        DeviceManager.instance().sendRequest(parametersRequest);

        mIsInterrupt = false;
        // Kept so that onCaptureStopped can check this burst's interrupt mode.
        mCurrentCallback = genCaptureCallback(mCameraDevice);
        BurstCaptureRequest burstCaptureRequest = new BurstCaptureRequest(mCurrentCallback);
        // The maximum matches the count from doBeforeCapture, which is sent to the device just
        // above.
        burstCaptureRequest.setMaxNum(mParameter.getPictureNumber());
        DeviceManager.instance().sendRequest(burstCaptureRequest);

        // The state switch happens after both requests are sent, so the capturing state is what
        // handles the stop.
        CaptureState state = new BurstCapturingState(this);
        onCaptureStateChanged(state);
        return true;
    }

    @Override
    public ICaptureCallback genCaptureCallback(AbstractCameraDevice camera) {
        return new BurstCaptureCallback(camera);
    }

    /**
     * Names each burst JPEG from a timestamp taken in generateTitle and saves it in the internal
     * storage directory. It reads the outer mode's interrupt flag.
     */
    public class BurstCaptureCallback extends MyCaptureCallback {

        private String mTitle;

        public BurstCaptureCallback(AbstractCameraDevice cameraDevice) {
            super(cameraDevice);
        }

        @Override
        protected void generateTitle() {
            mTitle = MediaNameUtil.createJpegName(System.currentTimeMillis());
        }

        @Override
        public boolean finishOnPause() {
            return true;
        }

        @Override
        public String getSavePath() {
            return StorageLocationManager.instance().getInternalDirectory();
        }

        @Override
        public String getTitle(int index) {
            // The index is zero-based. For example, index 0 gives the title plus
            // "_BURST001_COVER", and index 4 gives the title plus "_BURST005", since %03d pads to
            // three digits.
            int picIndex = (index + 1);

            // the first picture of a burst is marked as the cover
            String addCoverStr = index == 0 ? "_COVER" : "";
            String jpegFormat = mTitle + "_BURST%03d" + addCoverStr;
            return String.format(jpegFormat, picIndex);
        }

        @Override
        public boolean isInterrupt() {
            return mIsInterrupt;
        }

        @Override
        public void onThumbnail(final Bitmap bitmap) {
            ((CameraManager) mCameraContext).onThumbnail(bitmap, false);
        }
    }
}
