/*
 * Models the closed camera: it opens the camera and removes surface wraps through the shared
 * CameraServiceInternal. On onCameraOpened it replaces itself with SessionUnavailableState, and
 * every other call falls back to BaseState.
 */
package com.huawei.camera2.impl.cameraservice;

import app.camera.CameraServiceInternal;
import android.app.Activity;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public class ClosedState extends BaseState {
    public ClosedState(CameraServiceImpl client, CameraServiceInternal serviceInternal) {
        super(client, serviceInternal);
    }

    @Override
    public void onCameraOpened() {
        cameraServiceImpl.switchState(new SessionUnavailableState(cameraServiceImpl, cameraServiceInternal));
    }

    @Override
    public boolean openCamera(Activity activity) {
        return cameraServiceInternal.openCamera(activity);
    }

    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> list) {
        cameraServiceInternal.removeSurfaceWraps(list);
    }
}
