/*
 * Takes a JPEG picture, forwarding the picture callback through the camera callback handler and
 * passing a no-op shutter callback only when capture sound is wanted.
 */
package com.huawei.camera.device.request;

import android.hardware.Camera;
import android.os.Handler;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.CallbackForward;

/**
 * A simple capture request.
 */
public class SimpleCaptureRequest extends AbstractRequest {
    /**
     * Shared no-op shutter callback; execute passes it only when mCaptureWithSound is true, and
     * null otherwise.
     */
    protected ShutterCallback mShutterCallBack = new ShutterCallback();

    static final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
        @Override
        public void onShutter() {
            //do nothing
        }
    }

    /**
     * Package-private, which lets RawCaptureRequest replace it after construction.
     */
    Camera.PictureCallback mCallBack;
    protected boolean mCaptureWithSound;

    public SimpleCaptureRequest(Camera.PictureCallback callback, boolean withCaptureSound) {
        this.mCallBack = callback;
        this.mCaptureWithSound = withCaptureSound;
    }


    @Override
    public boolean execute(ICamera camera) {
        Handler handler = DeviceManager.instance().getCameraCallbackHandler();
        // The second slot is left null and the picture callback goes in the third.
        camera.takePicture(mCaptureWithSound ? mShutterCallBack : null,
            null,
            CallbackForward.PictureCallbackForward.getNewInstance(handler, mCallBack)
        );
        return true;
    }

}
