/*
 * Decides, for the normal capture mode, whether the preview surface must be initialised, and never
 * asks for a prepare step.
 */
package com.huawei.camera2.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SurfaceUtil;
import com.huawei.camera2.utils.Util;

/**
 * allocate normal mode PreviewSurface
 */
public class NormalModeSwitchStategy implements InitPreviewSurfaceStrategy {

    private static final String TAG = "CSI_" + NormalModeSwitchStategy.class.getSimpleName();

    @Override
    public boolean needInitPreviewSurface(CameraService.CreateSurfaceCallback callback,
                                          SurfaceWrap previewSurface, Size previewSize) {
        // A customized create-surface callback always forces initialisation, before the surface
        // itself is looked at.
        if (callback != null) {
            Log.d(TAG, "createSurfaceCallback is not null");
            return true;
        }

        // Reached only without a callback. For example, a 1920x1080 surface with a 1920x1080
        // previewSize returns false, while the same surface with a 1280x720 preview returns true.
        if (Util.checkIfPreviewSurfaceSizeMatchWithPreviewSize(SurfaceUtil.getSurface(
                previewSurface), previewSize)) {
            Log.d(TAG, "surface match with surface size, no need to init preview surface");
            return false;
        }
        return true;
    }

    @Override
    public boolean needPrepareSurface() {
        return false;
    }
}
