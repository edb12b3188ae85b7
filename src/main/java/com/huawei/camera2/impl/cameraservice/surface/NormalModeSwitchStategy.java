/*
 * Decides, for a normal mode switch, whether the preview surface must be set up again. The answer
 * is yes whenever a create-surface callback is set; otherwise it is yes only when the check of the
 * wrapped surface against the preview size fails. Surface preparation is never requested.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

public class NormalModeSwitchStategy implements InitPreviewSurfaceStrategy {
    private static final String TAG = "CSI_"+NormalModeSwitchStategy.class.getSimpleName();

    @Override
    public boolean needInitPreviewSurface(CameraService.CreateSurfaceCallback createSurfaceCallback,
                                      SurfaceWrap surface, Size previewSize) {
        // A set callback forces setup whatever the surface size.
        if (createSurfaceCallback != null) {
            Log.debug(TAG, "createSurfaceCallback is not null");
            return true;
        }
        // Match is judged by CheckValidUtil on the surface taken from the wrapper. Any result
        // other than a match, including whatever that check does with a null wrapper, returns
        // true.
        if (CheckValidUtil.checkIfPreviewSurfaceSizeMatchWithPreviewSize(CheckValidUtil.getSurface(surface), previewSize)) {
            Log.debug(TAG, "surface match with surface size, no need to init preview surface");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean needPrepareSurface() {
        return false;
    }
}
