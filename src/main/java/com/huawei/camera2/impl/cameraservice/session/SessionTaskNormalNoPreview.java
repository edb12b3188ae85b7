/*
 * Normal session task that leaves out the preview surface when an AR depth preview surface is
 * configured. addPreviewSurface defers to the parent only when isNoPreview is false. isNoPreview
 * looks through the task's surfaces for one named "ar_depth_preview". It returns true only if such
 * a surface exists and the ShowPreviewSmallWindow property is false, which it also is when unset.
 * Example: the surfaces include "ar_depth_preview" and the property is unset, so isNoPreview is
 * true and no preview surface is added.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.os.Handler;

import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PropertiesUtil;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.Collections;
import java.util.List;

class SessionTaskNormalNoPreview extends SessionTaskNormal {
    private static final String TAG = "CSI_" + SessionTaskNormalNoPreview.class.getSimpleName();

    SessionTaskNormalNoPreview(SessionTaskConfig sessionTaskConfig, CameraInternalInterface cameraInternel,
                               SurfaceWrap previewSurface, SessionTaskStateCallBack taskStateCallBack, String mode) {
        super(sessionTaskConfig, cameraInternel, previewSurface, taskStateCallBack, mode);
    }

    @Override
    protected void addPreviewSurface(SurfaceWrap previewSurface) {
        // Setting ShowPreviewSmallWindow to true restores the preview surface even when a depth
        // surface is present.
        if (!isNoPreview()) {
            Log.debug(TAG, "onPreviewSurfaceReady, add preview surface: " + CheckValidUtil.getSurfacesInfo(
                    Collections.singletonList(this.previewSurface)));
            super.addPreviewSurface(previewSurface);
        }
    }

    private boolean isNoPreview() {
        SurfaceWrap depthSurfaceWrap = null;
        // The loop has no break, so every surface is checked; only whether some match exists
        // affects the result.
        for (SurfaceWrap surfaceWrap : surfaces) {
            if ("ar_depth_preview".equals(surfaceWrap.getSurfaceName())) {
                depthSurfaceWrap = surfaceWrap;
            }
        }
        Log.info(TAG, "getSessionTask depthSurfaceWrap :" + depthSurfaceWrap);
        // With no depth surface the result is false, whatever the property says.
        return depthSurfaceWrap != null && !PropertiesUtil.getBoolean("ShowPreviewSmallWindow", false);
    }
}
