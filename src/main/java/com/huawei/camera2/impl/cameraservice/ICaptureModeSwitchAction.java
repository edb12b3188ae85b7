package com.huawei.camera2.impl.cameraservice;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.surface.SurfaceWrap;

/**
 * Mode action deciding whether the preview surface has to be created.
 */
public interface ICaptureModeSwitchAction {
    /**
     * Check if need to create the preview surface.
     * @param createSurfaceCallback - the SurfaceWrap call back.
     * @param previewSurface - the preview surface.
     * @param pictureSize - the picture size.
     * @return - {@code true} if need to create the preview surface, {@code false} otherwise.
     */
    boolean needCreatePreviewSurface(CameraService.CreateSurfaceCallback createSurfaceCallback,
            SurfaceWrap previewSurface, Size pictureSize);
}
