/*
 * Opens the camera with the stored id only when no camera is passed in, and registers the new
 * device and its id with DeviceManager.
 */
package com.huawei.camera.device.request;

import android.annotation.TargetApi;
import android.os.Build;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.camera1.AndroidCamera;
import com.huawei.camera.model.camera.CameraErrorCallback;

public class OpenRequest implements Request {
    private int mCameraId;
    private CameraErrorCallback mCameraErrorCallback;

    public OpenRequest(int cameraId, CameraErrorCallback callback) {
        mCameraId = cameraId;
        mCameraErrorCallback = callback;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public boolean execute(ICamera camera) {
        // With a camera already present nothing is opened and true is still returned, so a
        // repeated open leaves the current device in place.
        if (camera == null) {
            camera = AndroidCamera.open(mCameraId, mCameraErrorCallback);
            DeviceManager.instance().setCamera(camera, mCameraId);
        }
        return true;
    }

}
