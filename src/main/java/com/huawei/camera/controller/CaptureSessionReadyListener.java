/*
 * Moves the capture-session-ready callback from whatever thread delivers it onto the main thread,
 * where CameraApi2Module.handleCaptureSessionReady runs with the module given at construction.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.utils.HandlerThreadUtil;

public final class CaptureSessionReadyListener implements CameraApi2Module.CaptureSessionListener {
    public final CameraApi2Module cameraModule;

    public CaptureSessionReadyListener(CameraApi2Module cameraApi2Module) {
        this.cameraModule = cameraApi2Module;
    }

    @Override
    public final void onCaptureSessionReady() {
        HandlerThreadUtil.runOnMainThread(() -> CameraApi2Module.handleCaptureSessionReady(cameraModule));
    }
}
