/*
 * Configures a capture session like SessionTaskNormal but without the normal preview surface. The
 * constructor takes the first surface named normal_preview out of the configured list. The preview
 * surface delivered later is added only when no ar_depth_preview surface is present or the
 * ShowPreviewSmallWindow property is true.
 */
package com.huawei.camera2.impl.cameraservice.session;

import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;

import com.huawei.camera2.surface.SurfaceWrap;
import surfaceinfo.SurfaceUtils;

import java.util.Collections;

final class SessionTaskAnimoji extends SessionTaskNormal {
    SessionTaskAnimoji(SessionTaskConfig sessionTaskConfig, CameraInternalInterface cameraInternal,
                       SurfaceWrap previewWrap, SessionTaskStateCallBack stateCallBack, String modeTag) {
        super(sessionTaskConfig, cameraInternal, previewWrap, stateCallBack, modeTag);
        /* drop the normal preview surface from the configured surfaces */
        if (surfaces == null) {
            return;
        }
        // Only the first surface named normal_preview is kept, and it is removed after the loop so
        // the list is not changed while it is being iterated.
        SurfaceWrap normalPreviewWrap = null;
        for (SurfaceWrap surfaceWrap : surfaces) {
            if (surfaceWrap == null || surfaceWrap.getSurfaceName() == null) {
                continue;
            }
            Log.debug("g", "removeNormalPreview, surface: " + surfaceWrap.getSurfaceName());
            if ("normal_preview".equals(surfaceWrap.getSurfaceName())) {
                 normalPreviewWrap = surfaceWrap;
                 break;
            }
        }
        if (normalPreviewWrap != null) {
                surfaces.remove(normalPreviewWrap);
        }
    }

    @Override
    protected final void addPreviewSurface(SurfaceWrap surfaceWrap) {
        SurfaceWrap depthSurfaceWrap = null;
        for (SurfaceWrap surface : surfaces) {
            if ("ar_depth_preview".equals(surface.getSurfaceName())) {
                depthSurfaceWrap = surface;
            }
        }
        Log.info("g", "getSessionTask depthSurfaceWrap :" + depthSurfaceWrap);
        // Rechecks the condition the manager used to choose this task. With a depth surface
        // present and the property unset (default false), noPreview is true, so the superclass
        // never adds the preview surface or its output configuration.
        boolean noPreview = (depthSurfaceWrap != null) && !PreferenceUtil.getBooleanProperty("ShowPreviewSmallWindow", false);
        if (!noPreview) {
            Log.debug("g", "onPreviewSurfaceReady, add preview surface: "
                    + SurfaceUtils.toLogString(Collections.singletonList(previewSurface)));
            super.addPreviewSurface(surfaceWrap);
        }
    }
}
