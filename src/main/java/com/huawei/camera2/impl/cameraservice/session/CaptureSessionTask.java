/*
 * Creates a regular capture session on the device from the surfaces, callback wrapper and handler
 * taken from its SessionTaskConfig; prepare has no checks.
 */
package com.huawei.camera2.impl.cameraservice.session;

import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import surfaceinfo.SurfaceUtils;

/**
 * CaptureSessionTask.
 */
final class CaptureSessionTask extends AbstractSessionTask {
    CaptureSessionTask(SessionTaskConfig config, SessionTaskStateCallBack captureSessionCallback) {
        super(captureSessionCallback);
        this.surfaces = config.getSurfaces();
        this.configHandler = config.getConfigHandler();
        this.handler = config.getHandler();
    }


    @Override
    public final boolean execute(RealDevice realDevice) {
        // A null device fails the task without any session request.
        if (realDevice == null) {
            Log.error("c", "device is null");
            return false;
        }
        Log.debug("c","createCaptureSessionBySurfaceWrap, surfaceList:" + SurfaceUtils.toLogString(this.surfaces));
        realDevice.createCaptureSessionBySurfaceWrap(this.surfaces, this.configHandler, this.handler);
        // True means the request was made; this method does not check the outcome of session
        // configuration.
        return true;
    }

    @Override
    public final boolean prepare() {
        return true;
    }

}
