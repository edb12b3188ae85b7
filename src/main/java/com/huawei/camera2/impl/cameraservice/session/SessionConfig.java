package com.huawei.camera2.impl.cameraservice.session;

import android.os.Handler;

import app.camera.CameraServiceImpl2;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

/**
 * Plain holder for the surfaces, callback and handler used to create a session; it does no checks
 * or copying.
 */
public class SessionConfig {
    private List<SurfaceWrap> surfaces;
    private CameraServiceImpl2.CaptureSessionCallbackWrapper callback;
    private Handler handler;

    public List<SurfaceWrap> getSurfaces() {
        return surfaces;
    }

    public void setSurfaces(List<SurfaceWrap> surfaces) {
        this.surfaces = surfaces;
    }

    public CameraServiceImpl2.CaptureSessionCallbackWrapper getCallback() {
        return callback;
    }

    public void setCallback(CameraServiceImpl2.CaptureSessionCallbackWrapper callback) {
        this.callback = callback;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
