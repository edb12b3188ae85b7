/*
 * Forwards every call to one of two trigger strategies, which is picked once when the object is
 * built from the session's surface list. A surface named "preview_callback" (case ignored) selects
 * the strategy that reuses that existing surface. Without one, a strategy is used that builds its
 * own YUV image reader whenever initTriggerSurface runs. Callers then attach the trigger with
 * addTriggerSurface2Request and detach it with removeTargetFromRequest.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.ICameraInternal;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

/**
 * Picks the surfaceless trigger strategy: reuse the preview callback surface if present,
 * otherwise create a new YUV image reader.
 */
class SurfacelessTrigger {
    /**
     * Never reassigned after the constructor, so that one-time choice fixes the behaviour of every
     * later call.
     */
    private ISurfacelessTriggerStrategy mStrategy;

    SurfacelessTrigger(List<SurfaceWrap> surfaceList, ICameraInternal cameraInternal){
        SurfaceWrap previewCallbackSurface = getPreviewCallbackSurface(surfaceList);
        if (previewCallbackSurface == null) {
            mStrategy = new SurfacelessTriggerStrategyNewYuv(cameraInternal);
        } else {
            mStrategy = new SurfacelessTriggerStrategyUsePreviewCallback(previewCallbackSurface);
        }
    }

    /**
     * With the preview-callback strategy this returns null, so callers must cope with a null
     * surface.
     */
    Surface initTriggerSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
                               Size previewSize) {
        return this.mStrategy.initTrigger(previewBuilder, captureBuilder, previewSize);
    }

    /**
     * Returns the first match in list order and ignores any later surface with the same name. An
     * empty list yields null. The list itself must not be null, because it is iterated directly.
     */
    private SurfaceWrap getPreviewCallbackSurface(List<SurfaceWrap> list) {
        for (SurfaceWrap surface : list) {
            if ("preview_callback".equalsIgnoreCase(surface.getSurfaceName())) {
                return surface;
            }
        }
        return null;
    }

    public void destroy() {
        mStrategy.destroy();
    }

    /**
     * <p>remove the surfaceless trigger target from the requests</p>
     *
     * @param previewBuilder the preview builder
     * @param captureBuilder the capture builder
     */
    void removeTargetFromRequest(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        mStrategy.removeTargetFromRequest(previewBuilder, captureBuilder);
    }

    void addTriggerSurface2Request(CaptureRequestBuilder previewBuilder) {
        mStrategy.addTriggerSurface2Request(previewBuilder);
    }
}
