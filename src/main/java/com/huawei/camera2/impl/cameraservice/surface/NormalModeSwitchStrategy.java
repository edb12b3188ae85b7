/*
 * Mode-switch strategy that decides whether a normal mode switch must initialize the preview
 * surface. It reuses the origin surface when that surface already fits, and it never asks for
 * surface preparation.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

public class NormalModeSwitchStrategy implements InitPreviewSurfaceStrategy {

    private static final String TAG = "CSI_"
            + NormalModeSwitchStrategy.class.getSimpleName();

    @Override
    public boolean needInitPreviewSurface(CameraService.CreateSurfaceCallback surfaceCallback, SurfaceWrap originPreviewSurface, Size previewSize) {
        // Any registered create-surface callback forces initialization, even when the current
        // surface already fits the size.
        if (null != surfaceCallback) {
            Log.debug(TAG, "createSurfaceCallback is not null");
            return true;
        }
        // the existing surface can be reused when it already matches the preview size
        boolean availableWithQuickSwitch = CheckValidUtil.checkIfPreviewSurfaceSizeMatchWithPreviewSize(CheckValidUtil.getSurface(originPreviewSurface), previewSize);
        if (availableWithQuickSwitch) {
            Log.debug(TAG, "surface match with surface size, no need to init preview surface");
            return false;
        }
        // Reached when no callback is set and the origin surface does not match the preview size,
        // so a fresh initialization is requested.
        return true;
    }

    @Override
    public boolean needPrepareSurface() {
        return false;
    }
}
