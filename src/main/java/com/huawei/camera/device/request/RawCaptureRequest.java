/*
 * Raw capture hands a caller-supplied buffer to the camera for raw image data, then takes a
 * picture with the raw callback, not a JPEG one, forwarded through the camera callback handler.
 */
package com.huawei.camera.device.request;

import android.hardware.Camera;
import android.os.Handler;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.CallbackForward;

/**
 * A simple raw capture request.
 */
public class RawCaptureRequest extends SimpleCaptureRequest {
    private byte[] mCameraRwaPictureBuff;

    public RawCaptureRequest(byte[] cameraRawPictureBuff, Camera.PictureCallback RawCallBack, boolean withSound) {
        // The parent is given a null picture callback and mCallBack is then replaced with the raw
        // callback, so the inherited field holds it.
        super(null, withSound);
        this.mCallBack = RawCallBack;
        this.mCameraRwaPictureBuff = cameraRawPictureBuff;
    }

    @Override
    public boolean execute(ICamera camera) {
        camera.addRawImageCallbackBuffer(mCameraRwaPictureBuff);
        Handler handler = DeviceManager.instance().getCameraCallbackHandler();
        // The shutter callback is passed only when sound is wanted; the raw callback fills the
        // second slot and the third slot stays null.
        camera.takePicture(mCaptureWithSound ? mShutterCallBack : null,
            CallbackForward.PictureCallbackForward.getNewInstance(handler, mCallBack),
            null);
        return true;
    }
}
