/*
 * Strategy for the service host mode that always asks for the preview surface to be initialised
 * and for a prepare step, whatever callback, surface or size is passed.
 */
package com.huawei.camera2.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;

/**
 * pre-allocate service host preview Surface
 */
public class ServiceHostModeSwitchStrategy implements InitPreviewSurfaceStrategy {

    @Override
    public boolean needInitPreviewSurface(CameraService.CreateSurfaceCallback callback, SurfaceWrap previewSurface, Size previewSize) {
        return true;
    }

    @Override
    public boolean needPrepareSurface() {
        return true;
    }
}
