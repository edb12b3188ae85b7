/*
 * Keeps burst capture settings (picture count, interval, stop flag) that apply pushes to the
 * device, and derives how many burst shots the device can take; queryCapability must run first to
 * set the cap used by that derivation.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.util.Log;

public class BurstParameter extends AbstractParameter implements
        DeviceOperation {

    private static final String TAG = "CAMERA3_" + AbstractParameter.class.getSimpleName();
    private int mBurstNum = 20;
    private int mDeviceSupportCount = 20;
    private int mBurstInterval = 150;
    private boolean mStopBurst = false;
    private boolean mLongPressBurstSupported = false;
    private int mMaxBurstCount = 20;
    
    public BurstParameter(CameraContext cameraContext) {
        super(cameraContext);
        set(true);
    }

    public void setPictureNumber(int num) {
        Log.i(TAG, "BurstParameter.setPictureNumber mBurstNum: " + mBurstNum + " num: " + num);
        mBurstNum = num;
    }

    public int getPictureNumber() {
        return mBurstNum;
    }
    
    public void setBurstInterval(int millisec) {
        mBurstInterval = millisec;
    }
    
    public void setStopBurstFlag(boolean stopBurst) {
        mStopBurst = stopBurst;
    }

    /**
     * Sends count, interval and stop flag in that order, and when the stop flag is set also
     * cancels the capture in progress.
     */
    @Override
    public void apply(ICamera device) {
        device.setPictureNumber(mBurstNum);
        device.setBurstInterval(mBurstInterval);
        device.setStopBurstFlag(mStopBurst);
        if (mStopBurst) {
            device.cancelTakePicture();
        }
        Log.i(TAG, "BurstParameter.apply mStopBurst : " + mStopBurst + " mBurstNum: "
                + mBurstNum);
    }
    
    public boolean isLongPressBurstSupported() {
        return mLongPressBurstSupported;
    }


    @Override
    public void queryCapability(ICamera device) {
        // The maximum must be read before calcCurrentSupport, which caps its result by it.
        mMaxBurstCount = device.getMaxBurstCount();
        calcCurrentSupport();
        mLongPressBurstSupported = device.isSupportedLongPressBurst();
    }
    
    /**
     * Starts at 20, or three times the available PostCamera2 snapshots raised to at least 10, then
     * caps at mMaxBurstCount; e.g. 2 snapshots give 6, raised to 10, and with a maximum of 8 the
     * result is 8.
     */
    private void calcCurrentSupport() {
        int count = 20;
        if (PostCamera2.isSupported()) {
            count = PostCamera2.getAvailableSnapshotNum() * 3;
            if (count < 10) {
                count = 10;
            }
        }
        if (count >= mMaxBurstCount) {
            count = mMaxBurstCount;
        }
        mDeviceSupportCount = count;
    }
    
    /**
     * Recomputes before returning, so the result follows the current PostCamera2 snapshot count
     * rather than the one seen at query time.
     */
    public int getDeviceSupportCount() {
        calcCurrentSupport();
        return mDeviceSupportCount;
    }

}
