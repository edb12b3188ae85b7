package com.huawei.camera.model.camera;

import android.hardware.Camera;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.util.Log;

/**
 * Records the last camera error or exception and forwards it to the CameraManager; the fields are
 * never reset.
 */
public class CameraErrorCallback implements Camera.ErrorCallback {
    private static final String TAG = "CAMERA3_"
            + CameraErrorCallback.class.getSimpleName();
    private int mError = 0;
    private Exception mException = null;

    private CameraManager mCameraManager;

    /**
     * Initializes a new Instance of CameraErrorCallback.java
     *
     * @param cameraManager the camera manager
     */
    public CameraErrorCallback(CameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    /**
     * On error.
     *
     * @param error the error
     * @param camera the camera
     */
    @Override
    public void onError(int error, Camera camera) {
        Log.e(TAG, "Got camera error callback. error=" + error);
        mError = error;
        mCameraManager.onCameraError(error);
    }

    /**
     * On exception.
     *
     * @param ex the exception
     */
    public void onException(Exception ex) {
        mException = ex;
        mCameraManager.onCameraException(ex);
    }

    /**
     * Checks if is successfull.
     *
     * @return true, if is successfull
     */
    public boolean isSuccessfull() {
        // True only while no error code and no exception have been reported to this instance.
        return mError == 0 && mException == null;
    }

    /**
     * Gets the camera context.
     *
     * @return the camera context
     */
    public CameraContext getCameraContext() {
        return mCameraManager;
    }
}
