/*
 * Single-shot capture built on AbstractCaptureRequest: the base execute runs the capture flow and
 * calls back here for the shutter and JPEG callbacks. The shutter callback is the caller's when
 * one was given, otherwise a logging one, and the JPEG callback caps the picture count at one and
 * can carry a picture-saved callback.
 */
package com.huawei.camera.device.request;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.AbstractModeJpegPictureCallback;
import com.huawei.camera.device.callback.ICaptureCallback;
import com.huawei.camera.device.callback.ModeJpegPictureCallback;
import com.huawei.camera.model.storage.StorageService;
import com.huawei.camera.util.Log;

public class SingleCaptureRequest extends AbstractCaptureRequest {
    private Camera.ShutterCallback mShutterCallback;
    /**
     * Null unless the third constructor was used; it is passed to each JPEG callback this request
     * generates.
     */
    private StorageService.PictureSavedCallback mPictureSavedCallback;

    public SingleCaptureRequest(ICaptureCallback callback) {
        super(callback);
    }

    /**
     * Each extra constructor sets only its own callback and leaves the other one null.
     */
    public SingleCaptureRequest(ICaptureCallback callback, Camera.ShutterCallback shutterCallback) {
        this(callback);
        mShutterCallback = shutterCallback;
    }

    public SingleCaptureRequest(ICaptureCallback callback, StorageService.PictureSavedCallback pictureSavedCallback) {
        this(callback);
        mPictureSavedCallback = pictureSavedCallback;
    }

    @Override
    public boolean execute(ICamera camera) {
        return super.execute(camera);
    }

    @Override
    protected Camera.ShutterCallback genShutterCallback() {
        // When no shutter callback was supplied, a new logging one is made on each call.
        return (mShutterCallback != null) ? mShutterCallback : new ShutterCallback();
    }

    @Override
    protected ModeJpegPictureCallback genJpegPictureCallback(ICaptureCallback callback) {
        return new SingleJpegPictureCallback(callback, mPictureSavedCallback);
    }


    private static class ShutterCallback implements android.hardware.Camera.ShutterCallback {
        private static final String TAG = "CAMERA3_" + ShutterCallback.class.getSimpleName();

        @Override
        public void onShutter() {
            Log.d(TAG, "onShutter called.");
        }

    }

    private static class SingleJpegPictureCallback extends AbstractModeJpegPictureCallback {

        private SingleJpegPictureCallback(ICaptureCallback callback, StorageService.PictureSavedCallback pictureSavedCallback) {
            super(callback);
            setPictureSavedCallback(pictureSavedCallback);
        }

        @Override
        public void onFakeDataReport() {
            super.onFakeDataReport();
        }

        @Override
        protected int getMaxPictureNum() {
            // Caps this callback at one picture, while burst capture uses the adjustable mMaxNum.
            return 1;
        }
    }

}
