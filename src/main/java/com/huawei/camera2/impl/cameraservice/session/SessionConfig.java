/*
 * Mutable holder for the surfaces, callback and handler that a capture session is created with.
 * Each field stays null until its setter runs. setSurfaces keeps the caller's list itself, so
 * later changes to that list show through getSurfaces.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.os.Handler;

import app.camera.CameraServiceInternal;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public class SessionConfig {
    private List<SurfaceWrap> surfaces;
    private CameraServiceInternal.CaptureSessionCallbackWrapper callback;
    private Handler handler;

    public List<SurfaceWrap> getSurfaces() {
        return surfaces;
    }

    public void setSurfaces(List<SurfaceWrap> surfaces) {
        this.surfaces = surfaces;
    }

    public CameraServiceInternal.CaptureSessionCallbackWrapper getCallback() {
        return callback;
    }

    public void setCallback(CameraServiceInternal.CaptureSessionCallbackWrapper callback) {
        this.callback = callback;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
