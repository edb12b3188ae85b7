/*
 * Chooses how preview requests get a trigger target and forwards every call to that choice. If the
 * list holds a wrapper named preview_callback (ignoring case), the first one is reused through
 * PreviewCallbackTriggerStrategy. Otherwise, including a null list, a YuvTriggerStrategy builds
 * its own YUV reader. The strategy is fixed at construction and never swapped.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * Yuv trigger capture helper
 */
final class SurfaceLessTriggerHolder
{
    /**
     * Never null after construction, so the forwarding methods need no null check.
     */
    private SurfaceLessTriggerStrategy triggerStrategy;

    SurfaceLessTriggerHolder(List<SurfaceWrap> surfaces, CameraInternalInterface cameraInterface)
    {
        SurfaceWrap yuvTriggerSurface = null;
        if (surfaces != null)
        {
            for (SurfaceWrap surfaceWrap : surfaces)
            {
                if ("preview_callback".equalsIgnoreCase(surfaceWrap.getSurfaceName()))
                {
                    yuvTriggerSurface = surfaceWrap;
                    break;
                }
            }
        }

        if (yuvTriggerSurface == null)
        {
            triggerStrategy = new YuvTriggerStrategy(cameraInterface);
        }
        else
        {
            triggerStrategy = new PreviewCallbackTriggerStrategy(yuvTriggerSurface);
        }
    }

    /**
     * add trigger surface to request
     * @param request preview request
     */
    final void addTriggerSurface(CaptureRequestBuilder request)
    {
        triggerStrategy.addTriggerSurface2Request(request);
    }

    public final void destroy()
    {
        triggerStrategy.destroy();
    }

    /**
     * @param previewSize preview size
     * @param request preview request
     * @param stillCaptureBuilder capture request
     * @return trigger surface
     */
    final Surface initTrigger(Size previewSize, CaptureRequestBuilder request, CaptureRequestBuilder stillCaptureBuilder)
    {
        // The argument order differs from the strategy's: previewSize moves from first to last.
        return triggerStrategy.initTrigger(request, stillCaptureBuilder, previewSize);
    }

    /**
     * @param previewRequests preview request list
     */
    final void removeTargetFromRequest(ArrayList<CaptureRequestBuilder> previewRequests)
    {
        triggerStrategy.removeTargetFromRequest(previewRequests);
    }
}
