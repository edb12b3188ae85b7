/*
 * Variant of the normal session task that leaves the preview surface out of the session when an AR
 * depth preview surface is present and the ShowPreviewSmallWindow property is off; otherwise it
 * behaves like its parent.
 */
package com.huawei.camera2.cameraservice.session;

import android.os.Handler;

import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.ICameraInternal;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PropertiesUtil;

import java.util.List;

class SessionTaskNormalNoPreview extends SessionTaskNormal {
    private static final String TAG = "CSI_" + SessionTaskNormalNoPreview.class.getSimpleName();

    SessionTaskNormalNoPreview(List<SurfaceWrap> surfaceList, CameraServiceInternal.SessionCallback callback,
            Handler handler, ICameraInternal iCameraInternal, SurfaceWrap previewSurface,
            SessionTaskStateCallBack stateCallBack, String modeName) {
        super(surfaceList, callback, handler, iCameraInternal, previewSurface, stateCallBack, modeName);
    }

    @Override
    protected void addPreviewSurface(SurfaceWrap previewSurface) {
        // Only the list entry and output configuration are skipped; the parent still records
        // mPreviewSurface and may still create the session.
        if (!isNoPreview()) {
            super.addPreviewSurface(previewSurface);
        }
    }

    private boolean isNoPreview() {
        SurfaceWrap depthSurfaceWrap = null;
        for (SurfaceWrap surface : mSurfaces) {
            if ("ar_depth_preview".equals(surface.mName)) {
                depthSurfaceWrap = surface;
            }
        }
        Log.i(TAG, "getSessionTask depthSurfaceWrap :" + depthSurfaceWrap);
        boolean isDepthPreview = PropertiesUtil.getBoolean("ShowPreviewSmallWindow", false);
        // For example, a list holding a surface named ar_depth_preview with the property unset
        // (default false) gives true, so no preview is added.
        return depthSurfaceWrap != null && !isDepthPreview;
    }
}
