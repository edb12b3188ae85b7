/*
 * Removes a preview callback from the camera and reports success; the callback to remove is fixed
 * when the request is built.
 */
package com.huawei.camera.device.request;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;

public class CancelPreviewCallbackRequest extends AbstractRequest {
    private static final String TAG = "CAMERA3_" + CancelPreviewCallbackRequest.class.getSimpleName();
    Camera.PreviewCallback mCallback;

    public CancelPreviewCallbackRequest(Camera.PreviewCallback cb) {
        mCallback = cb;
    }

    @Override
    public boolean execute(ICamera camera) {
        // Passes the exact instance given to the constructor, so the caller must hold on to the
        // one it registered.
        camera.cancelPreviewCallback(mCallback);
        return true;
    }
}
