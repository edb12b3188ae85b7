/*
 * Starts the preview with the given error callback, then registers PostCamera2's usable snapshot
 * count callback, and reports success.
 */
package com.huawei.camera.device.request;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.postcamera.PostCamera2;

public class StartPreviewRequest extends AbstractRequest {
    private Camera.ErrorCallback mErrorCallback;

    public StartPreviewRequest(Camera.ErrorCallback errorCallback) {
        this.mErrorCallback = errorCallback;
    }

    @Override
    public boolean execute(ICamera camera) {
        camera.startPreview(mErrorCallback);
        // Registered only after the preview has started; StopPreviewRequest unregisters it before
        // stopping.
        PostCamera2.registerUsableSnapshotNumCallback();
        return true;
    }

}
