/*
 * Hands the stored callback to the camera's one-shot preview callback setter and reports success.
 */
package com.huawei.camera.device.request;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;

public class SetPreviewCallBackRequest extends AbstractRequest {
    private static final String TAG = "CAMERA3_" + SetPreviewCallBackRequest.class.getSimpleName();
    /**
     * Package-private and may be null, in which case null is passed to the camera unchanged.
     */
    Camera.PreviewCallback mCallback;

    public SetPreviewCallBackRequest(Camera.PreviewCallback cb) {
        this.mCallback = cb;
    }

    @Override
    public boolean execute(ICamera camera) {
        camera.setOneShotPreviewCallback(mCallback);
        return true;
    }

}
