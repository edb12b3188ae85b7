/*
 * Strategy that decides whether a preview surface must be initialized for a given callback,
 * surface and size, and whether surfaces need preparing.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;

import com.huawei.camera2.surface.SurfaceWrap;

public interface InitPreviewSurfaceStrategy {
    boolean needInitPreviewSurface(CameraService.CreateSurfaceCallback createSurfaceCallback, SurfaceWrap surfaceWrap, Size size);

    boolean needPrepareSurface();
}
