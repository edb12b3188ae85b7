package com.huawei.camera2.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;

/**
 * this class for different capture modes
 */
public interface InitPreviewSurfaceStrategy {

    /**
     * need Create Preview Surface
     *
     * @param callback       Create Surface Callback
     * @param previewSurface Preview Surface
     * @param previewSize preview size
     * @return flag
     */
    boolean needInitPreviewSurface(CameraService.CreateSurfaceCallback callback,
                                   SurfaceWrap previewSurface, Size previewSize);

    /**
     * need Prepare Surface
     *
     * @return flag
     */
    boolean needPrepareSurface();

}
