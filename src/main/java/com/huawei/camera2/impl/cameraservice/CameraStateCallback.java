/*
 * Callbacks marking when camera open, camera close and session configuration start and finish.
 */
package com.huawei.camera2.impl.cameraservice;

public interface CameraStateCallback {
    void onCameraOpenStart();

    void onCameraOpened();

    void onCameraCloseStart();

    void onCameraClosed();

    void onSessionConfigStart();

    void onSessionConfiged();
}
