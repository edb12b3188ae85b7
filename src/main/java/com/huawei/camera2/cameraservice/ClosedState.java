package com.huawei.camera2.cameraservice;

import android.app.Activity;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

/**
 * Describe a state of CameraServiceImpl: before the camera is opened and after it is closed.
 * Opening the camera is forwarded; once the device has opened the service moves to
 * SessionUnavailableState, since no capture session exists yet. Other calls use BaseState.
 */
public class ClosedState extends BaseState {
    /**
     * Constructor
     *
     * @param cameraServiceImpl the CameraService.
     * @param cameraServiceInternal the internal camera service
     */
    public ClosedState(CameraServiceImpl cameraServiceImpl, CameraServiceInternal cameraServiceInternal) {
        super(cameraServiceImpl, cameraServiceInternal);
    }

    @Override
    public boolean openCamera(Activity activity) {
        return cameraServiceInternal.openCamera(activity);
    }

    /**
     * The device is open but no session is configured yet.
     */
    @Override
    public void onCameraOpened() {
        // The new state gets the same service and internal core, so later calls reach the same
        // device.
        cameraServiceImpl.switchState(new SessionUnavailableState(cameraServiceImpl, cameraServiceInternal));
    }

    /**
     * Surface wraps can be removed while the camera is closed.
     */
    @Override
    public void removeSurfaceWraps(List<SurfaceWrap> surfaces) {
        // Forwarded here rather than left to BaseState, so the surfaces can be removed while no
        // camera is open.
        cameraServiceInternal.removeSurfaceWraps(toCoreSurfaceWraps(surfaces));
    }
}
