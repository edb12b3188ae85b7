package com.huawei.camera.device.request;

import android.hardware.Camera;
import android.os.Handler;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.CallbackForward;
import com.huawei.camera.device.callback.ICaptureCallback;
import com.huawei.camera.device.callback.ModeJpegPictureCallback;
import com.huawei.camera.device.callback.PostJpegPictureCallback;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;

/**
 * An abstract request class of taking picture.
 */
public abstract class AbstractCaptureRequest implements Request {
    /**
     * Shared with the JPEG callback and read again after takePicture for the camera context, so it
     * must not be null.
     */
    protected ICaptureCallback mCaptureCallback;

    public AbstractCaptureRequest(ICaptureCallback callback) {
        mCaptureCallback = callback;
    }

    /**
     * Sets up the environment, builds both callbacks, starts the capture, then plays the capture
     * animation once takePicture has been called. Always returns true.
     */
    @Override
    public boolean execute(ICamera camera) {
        //initialize environment for taking picture
        initEnvironment(camera);
        //generate shutter callback
        Camera.ShutterCallback shutterCallback = genShutterCallback();
        // generate jpeg picture callback
        ModeJpegPictureCallback jpegPictureCallback = genJpegPictureCallback(mCaptureCallback);
        //get handler for call back
        Handler cameraCallbackHandler = DeviceManager.instance().getCameraCallbackHandler();
        // Both callbacks are wrapped so they run on the camera callback handler; no raw callback
        // is passed. The JPEG callback is registered with PostJpegPictureCallback before it is
        // forwarded.
        camera.takePicture(
            CallbackForward.ShutterCallbackForward.getNewInstance(cameraCallbackHandler, shutterCallback),
            null,
            CallbackForward.PictureCallbackForward.getNewInstance(cameraCallbackHandler, PostJpegPictureCallback.instance().addJpegPictureCallback(jpegPictureCallback))
        );
        CameraContext cameraContext = mCaptureCallback.getCameraContext();
        CameraScreenNailParameter cameraScreenNailParameter = cameraContext.getParameter(CameraScreenNailParameter.class);
        cameraScreenNailParameter.doCaptureAnimation();
        return true;
    }

    /**
     * Hook run before the callbacks are built; subclasses may prepare the camera here.
     */
    protected void initEnvironment(ICamera camera) {
        //do nothing
    }

    /**
     * Generate a shutter callback
     *
     * @return shutter callback
     */
    protected abstract Camera.ShutterCallback genShutterCallback();

    /**
     * Generate a JPEG picture callback
     *
     * @param callback ICaptureCallback
     * @return JPEG picture callback
     */
    protected abstract ModeJpegPictureCallback genJpegPictureCallback(ICaptureCallback callback);
}
