package com.huawei.camera.controller;

/**
 * Passes the session-ready event to the module's refresh on its handler.
 */
public final class CaptureSessionReadyListener implements CameraApi2Module.CaptureSessionListener {
    public final CameraApi2Module cameraModule;

    public CaptureSessionReadyListener(CameraApi2Module cameraApi2Module) {
        this.cameraModule = cameraApi2Module;
    }

    @Override
    public final void onCaptureSessionReady() {
        CameraApi2Module.handleCaptureSessionReady(cameraModule);
    }
}
