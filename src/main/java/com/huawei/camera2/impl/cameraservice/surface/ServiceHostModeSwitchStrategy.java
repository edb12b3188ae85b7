/*
 * Tells the caller that the service host must always prepare a surface and always initialise the
 * preview surface when switching modes, whatever it is given.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.surface.SurfaceWrap;

/**
 * Responsible for the service host surface switch between different mode
 *
 */
public class ServiceHostModeSwitchStrategy implements InitPreviewSurfaceStrategy {
    @Override
    public boolean needPrepareSurface() {
        return true;
    }

    @Override
    public boolean needInitPreviewSurface(CameraService.CreateSurfaceCallback createSurfaceCallback, SurfaceWrap previewSurfaceWrap, Size previewSize) {
        return true;
    }

}
