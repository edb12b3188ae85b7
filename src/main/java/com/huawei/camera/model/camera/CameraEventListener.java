/*
 * Callbacks fired when the camera opens and first preview starts.
 */
package com.huawei.camera.model.camera;

public interface CameraEventListener {
    public void onCameraOpened();

    public void onFirstPreviewStarted();
}
