/*
 * Starts auto focus on the camera, passing the caller's callback through a forwarder tied to the
 * shared camera callback handler, and always reports success.
 */
package com.huawei.camera.device.request;

import android.hardware.Camera;
import android.os.Handler;

import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.CallbackForward;

public class AutoFocusRequest implements Request {
    Camera.AutoFocusCallback mCallback;

    /**
     * Instantiates a new auto focus request.
     *
     * @param callback the callback
     */
    public AutoFocusRequest(Camera.AutoFocusCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean execute(ICamera camera) {
        Handler callbackHandler = DeviceManager.instance().getCameraCallbackHandler();
        // The caller's callback is not given to the camera directly; it is wrapped with the
        // handler taken from DeviceManager.
        camera.autoFocus(CallbackForward.AFCallbackForward.getNewInstance(callbackHandler, mCallback));
        return true;
    }
}
