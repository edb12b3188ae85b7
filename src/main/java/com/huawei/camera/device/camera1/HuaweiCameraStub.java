package com.huawei.camera.device.camera1;

import android.hardware.Camera;

import com.huawei.camera.util.Log;

/**
 * Camera used by AndroidCamera.open; it adds vendor face- and smile-detection keys to the cached
 * parameters.
 */
public class HuaweiCameraStub extends HuaweiCamera {
    private static final String TAG = "CAMERA3_" + HuaweiCameraStub.class.getSimpleName();

    public HuaweiCameraStub(Camera camera, int cameraId) {
        super(camera, cameraId);
    }

    @Override
    public void startFaceDetection() {
        Log.d(TAG, "startFaceDetection");
        try {
            super.startFaceDetection();
        } catch (Exception e) {
            /*
             * according to android document, startFacedetection will be failed
             * if camera hardware doesn't support, or call this function
             * multiple times. call it more than one time will cause exception
             * throw
             */
            Log.w(TAG, "startFaceDetection got exception: " + e.getMessage());
        }
        // These keys are set even when the framework call fails. They only reach the device on the
        // next setParameters().
        mParameters.set("hw-face-detection", "on");
        mParameters.set("scalado-face-detection", "on");
        // Smile detection
        mParameters.set("hw-smile-detection", "on");
    }

    @Override
    public void stopFaceDetection() {
        Log.d(TAG, "stopFaceDetection");
        try {
            // A failure here is only logged so the vendor keys are still turned off.
            super.stopFaceDetection();
        } catch (Exception e) {
            Log.w(TAG, "stopFaceDetection got exception: " + e.getMessage());
        }
        mParameters.set("hw-face-detection", "off");
        mParameters.set("scalado-face-detection", "off");
        // Smile detection
        mParameters.set("hw-smile-detection", "off");
    }

    @Override
    public void setFaceOrientation(int orientation) {
        // Stored in the cache only; it is sent with the next setParameters().
        mParameters.set("hw-face-orientation", orientation);
    }

}
