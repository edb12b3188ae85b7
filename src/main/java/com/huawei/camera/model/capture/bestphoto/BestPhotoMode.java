/*
 * Runs a burst capture of up to ten frames into a hidden folder and then lets the user pick a best
 * shot. onCapture starts the burst unless the mode is already in the processing state; the inner
 * callback tracks the last reported burst count in mBurstNum, along with the device's best index.
 * When capture stops, the mode moves to BestPhotoProcessState and publishes the frame count and
 * best index through parameters. A stop that arrives before the first frame report is deferred to
 * that report, and back presses during a click-started burst are consumed until all frames are
 * reported.
 */
package com.huawei.camera.model.capture.bestphoto;

import android.graphics.Bitmap;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.callback.ICaptureCallback;
import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.capture.BurstCapturingState;
import com.huawei.camera.model.capture.BurstMode;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.parameter.BestPhotoIndexParameter;
import com.huawei.camera.model.parameter.BestPhotoParameter;
import com.huawei.camera.model.parameter.BestPhotoSelectExitParameter;
import com.huawei.camera.model.parameter.BestPhotoTotalNumberParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;

import java.io.File;

public class BestPhotoMode extends BurstMode implements ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + BestPhotoMode.class.getSimpleName();
    private CaptureModeParameter mCaptureModeParameter = null;
    /**
     * -1 means no capture callback exists yet for this burst, 0 means one was created but has not
     * reported, and higher values hold the latest burstCount.
     */
    private int mBurstNum = -1;
    boolean mTriggerByLongPress = true;
    /**
     * 0 doubles as "no best index yet"; notifyBestPhoto never publishes it.
     */
    private int mBestIndex = 0;
    /**
     * Set when a stop arrives before the first frame report; the next onFakeDataReport then stops
     * the burst.
     */
    boolean mInterruptByUser = false;
    /**
     * Burst frames go to this hidden folder, which doBeforeCapture empties before each burst.
     */
    String mBurstPath = StorageLocationManager.instance().getInternalDirectory() + File.separator + ".burst";

    public BestPhotoMode(CameraContext cameraContext) {
        super(cameraContext);
        mCaptureModeParameter = getCurrentParameter(CaptureModeParameter.class);
    }

    @Override
    public void onResume() {
        // Registered in mParameters and set to true before super.onResume runs.
        mParameters.add(BestPhotoParameter.class);
        BestPhotoParameter parameter = getParameter(BestPhotoParameter.class);
        parameter.set(true);
        super.onResume();
        mCaptureModeParameter.showCaptureModeOnScreenHint(2131493375);
        // This listener lets the select-exit parameter end or keep the processing state; see
        // onParameterChanged.
        mCameraContext.getParameter(BestPhotoSelectExitParameter.class).addParameterChangedListener(this);

    }

    @Override
    public void onPause() {
        BestPhotoParameter parameter = getParameter(BestPhotoParameter.class);
        parameter.set(false);
        // The off value is sent straight to the device in its own request.
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(parameter);
        DeviceManager.instance().sendRequest(request);

        // A burst still running at pause is reported to the device as not finished, and the mode
        // drops back to preview before the base class pauses.
        if (mCurrentState instanceof BurstCapturingState) {
            mCameraDevice.notifyCaptureFinished(false);
            onCaptureStateChanged(new PreviewState(this));
        }
        super.onPause();
        mCaptureModeParameter.hideCaptureModeOnScreenHint(true, 2131493375);
    }

    @Override
    protected void doBeforeCapture() {
        // picture number 10
        int burstNum = 10;
        // Example: a device supporting 6 frames gets 6, and one supporting 12 gets 10.
        int supportCount = mParameter.getDeviceSupportCount();
        // if device support picture number less than 10, set burst num as
        // supportCount
        if (supportCount < 10) {
            burstNum = supportCount;
        }
        mParameter.setPictureNumber(burstNum);

        mBestIndex = 0;

        // Removes the previous burst's frames so the folder holds only this burst's pictures.
        FileUtil.deleteDir(new File(mBurstPath));
    }

    @Override
    public boolean supportBurst() {
        return _supportBurst();
    }

    @Override
    public void onCaptureStopped() {
        Log.d(TAG, "BestPhotoMode.onCaptureStopped");
        setInterrupt(true);
        mCaptureModeParameter.hideCaptureModeOnScreenHint(false, 2131493375);
        change2ProcessState();
    }

    private void change2ProcessState() {
        Log.d(TAG, "change2ProcessState");
        // The state switches first, then the device is told that capture stopped, then the count
        // and best index are published.
        onCaptureStateChanged(new BestPhotoProcessState(this));
        mCameraDevice.notifyCaptureStop();
        // notify Total number and best index
        notifyTotalNum();
        notifyBestPhoto();
    }

    /**
     * onCapture
     * 
     * @param triggerByLongPress
     *            indicate whether is triggered by long press shutter click
     */
    @Override
    public boolean onCapture(boolean triggerByLongPress) {
        boolean isOk = false;

        // With fewer than two free snapshot slots, no capture starts and false is returned.
        int availableCount = PostCamera2.getAvailableSnapshotNum();
        if (availableCount > 1) {
            // While a best shot is already being chosen, success is reported without starting a
            // new burst.
            if (mCurrentState instanceof BestPhotoProcessState) {
                Log.w(TAG, "onCapture in BestPhotoProcessState");
                isOk = true;
            } else {
                mInterruptByUser = false;
                mTriggerByLongPress = triggerByLongPress;
                // Stays -1 until a MyBestBurstCaptureCallback is constructed, which sets it to 0.
                mBurstNum = -1; // reset mBurstNum
                isOk = super.onCapture();
            }
        }
        return isOk;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean applyChange) {
        // Only the select-exit parameter matters, and only while processing; the base class still
        // sees every change afterwards.
        if (mCurrentState != null && mCurrentState instanceof BestPhotoProcessState
                && parameter instanceof BestPhotoSelectExitParameter) {
            Boolean exit = (Boolean) parameter.get();
            // Unboxing throws NullPointerException if the parameter holds null.
            if (exit) {
                mKeepInProcessState = false;
                BestPhotoProcessState state = (BestPhotoProcessState) mCurrentState;
                state.exit();
            } else {
                mKeepInProcessState = true;
            }
        }
        super.onParameterChanged(parameter, applyChange);
    }

    @Override
    public boolean onBackPressed() {
        boolean isOk = true;
        // In preview, back is not consumed, so the caller handles it normally.
        if (mCurrentState instanceof PreviewState) {
            isOk = false;
        } else {
            if (mIsCapturing) {
                // Before the first frame report, the press is consumed and capture keeps running.
                if (mBurstNum == 0) {
                    return isOk; // trigger by click cannot be stopped at
                                 // beginning
                }
                // A click-started burst also ignores back until isAllFakeDataReported; a
                // long-press burst may be stopped at any report.
                if (!mTriggerByLongPress && !isAllFakeDataReported()) {
                    // triggered by click, should not be stopped through click
                    // event
                    Log.i(TAG, "should not stop when burst is triggered by click mBurstNum : " + mBurstNum);
                    return isOk;
                }
                Log.i(TAG, "stop best photo mBurstNum : " + mBurstNum);
            }
            isOk = super.onBackPressed();
        }
        return isOk;
    }

    @Override
    public boolean stopCapture() {
        boolean isOk = true;
        // Stopping before the first frame report is deferred: true is returned, and the flag makes
        // onFakeDataReport stop the burst once frames arrive.
        if (mIsCapturing && mBurstNum == 0) {
            // trigger by click cannot be stopped at beginning
            mInterruptByUser = true;
        } else {
            isOk = super.stopCapture();
        }

        return isOk;
    }

    /**
     * Bypasses the deferral in stopCapture and stops through the base class directly.
     */
    private void forceStopCapture() {
        super.stopCapture();
    }

    public class MyBestBurstCaptureCallback extends BurstCaptureCallback {

        public MyBestBurstCaptureCallback(AbstractCameraDevice cameraDevice) {
            super(cameraDevice);
            // Marks the burst as started but not yet reported, which is the state stopCapture and
            // onBackPressed check for.
            mBurstNum = 0;
        }

        @Override
        public void onFakeDataReport(int burstCount, int ispGetFrameCount) {
            super.onFakeDataReport(burstCount, ispGetFrameCount);
            // Example: after a report with burstCount 4, notifyTotalNum would publish 5.
            mBurstNum = burstCount;
            // A stop deferred by stopCapture is carried out now, and the flag is cleared.
            if (mInterruptByUser) {
                forceStopCapture();
                mInterruptByUser = false;
            }
        }

        @Override
        public String getSavePath() {
            // save burst photos in this directory
            return mBurstPath;
        }

        @Override
        public String getTitle(int index) {
            return null;
        }

        @Override
        public boolean isAddToMediaStore() {
            // burst pictures are not added to the media store
            return false;
        }

        @Override
        public void onCaptureFinished() {
            Log.d(TAG, "MyBestBurstCaptureCallback.onCaptureFinished");
            // Stops through the base class even if a stop was deferred.
            forceStopCapture();
        }

        @Override
        public void onBestPhotoIndex(int index) {
            // Repeated reports of the same index publish nothing.
            if (mBestIndex != index) {
                mBestIndex = index;
                notifyBestPhoto();
            }
        }

        @Override
        public void onThumbnail(Bitmap bitmap) {
            ((CameraManager) mCameraContext).onThumbnail(bitmap, false);
        }

    }

    @Override
    public ICaptureCallback genCaptureCallback(AbstractCameraDevice cameraDevice) {
        return new MyBestBurstCaptureCallback(cameraDevice);
    }

    // whether the fake data of all burst pictures has been reported
    private boolean isAllFakeDataReported() {
        // True once a burstCount of 9 or more has been reported; notifyTotalNum and onBackPressed
        // both rely on it.
        return mBurstNum >= 9;
    }

    private void notifyBestPhoto() {
        // 0 is the reset value from doBeforeCapture, so it is treated as no result.
        if (mBestIndex == 0) {
            Log.i(TAG, "BestPhotoMode.notifyBestPhoto mBestIndex == 0, no report");
        } else {
            BestPhotoIndexParameter parameter = getParameter(BestPhotoIndexParameter.class);
            parameter.set(mBestIndex);
            setParameter(parameter, true);
        }
    }

    private void notifyTotalNum() {
        // skip when all fake data has already been reported
        if (!isAllFakeDataReported()) {
            BestPhotoTotalNumberParameter parameter = getParameter(BestPhotoTotalNumberParameter.class);
            // The total is the last burstCount plus one, so a last count of 4 publishes 5;
            // mBurstNum then goes back to -1, the same value onCapture sets before a new burst.
            parameter.set(mBurstNum + 1);
            setParameter(parameter, true);
            Log.i(TAG, "notify Total Number : " + (mBurstNum + 1));
            mBurstNum = -1;
        }
    }

}
