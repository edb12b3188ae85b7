package com.huawei.camera.controller;

/**
 * Camera switch controller
 */
public interface ICameraSwitchController {

    /**
     * Listener told after a camera switch.
     */
    interface ICameraSwitchCallback {
        void onCameraSwitch();
    }
    /**
     * Camera switch
     */
    void switchCamera();

    /**
     * Add camera switch callback
     * @param switchCallback camera switch callback
     */
    void addSwitchCameraCallback(ICameraSwitchCallback switchCallback);
}
