/*
 * Burst capture reuses the capture flow of AbstractCaptureRequest, supplies no shutter callback of
 * its own, and builds a JPEG callback whose picture limit comes from mMaxNum.
 */
package com.huawei.camera.device.request;

import android.hardware.Camera;
import android.util.Log;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.AbstractModeJpegPictureCallback;
import com.huawei.camera.device.callback.ICaptureCallback;
import com.huawei.camera.device.callback.ModeJpegPictureCallback;

public class BurstCaptureRequest extends AbstractCaptureRequest {
    private static final String TAG = "CAMERA3_" + BurstCaptureRequest.class.getSimpleName();
    /**
     * Picture limit reported by the JPEG callback through getMaxPictureNum; it starts at 20 and
     * setMaxNum replaces it.
     */
    private int mMaxNum = 20;

    public BurstCaptureRequest(ICaptureCallback callback) {
        super(callback);
    }

    @Override
    public boolean execute(ICamera camera) {
        return super.execute(camera);
    }

    public void setMaxNum(int num) {
        mMaxNum = num;
    }

    @Override
    protected Camera.ShutterCallback genShutterCallback() {
        // Bursts get no shutter callback; the base execute forwards this null value as it stands.
        return null;
    }

    @Override
    protected ModeJpegPictureCallback genJpegPictureCallback(ICaptureCallback callback) {
        return new BurstJpegPictureCallback(callback);
    }

    private class BurstJpegPictureCallback extends AbstractModeJpegPictureCallback {

        private BurstJpegPictureCallback(ICaptureCallback callback) {
            super(callback);
        }

        @Override
        public void onFakeDataReport() {
            super.onFakeDataReport();
            Log.d(TAG, "onFakeDataReport :");
        }

        @Override
        protected int getMaxPictureNum() {
            return mMaxNum;
        }
    }

}
