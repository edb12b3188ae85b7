/*
 * Trigger strategy for a session that already has a preview-callback surface: that wrapper itself
 * is added as a target to the preview request, so no reader is created. initTrigger returns null
 * because the surface comes from outside. destroy and removeTargetFromRequest do nothing because
 * the strategy owns no resources.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.ArrayList;

/**
 * for preview callback
 */
final class PreviewCallbackTriggerStrategy implements SurfaceLessTriggerStrategy
{
    /**
     * Set once in the constructor; when it is null, addTriggerSurface2Request only logs an error.
     */
    private SurfaceWrap triggerSurface;

    /**
     * Constructor
     * @param surfaceWrap : preview callback surface.
     */
    PreviewCallbackTriggerStrategy(SurfaceWrap surfaceWrap)
    {
        this.triggerSurface = surfaceWrap;
    }

    @Override
    public void addTriggerSurface2Request(CaptureRequestBuilder request)
    {
        if (request == null)
        {
            Log.error("s", "builder is null.");
            return;
        }

        if (triggerSurface != null)
        {
            Log log = Log.begin("s", null, "addTriggerSurface2Request");
            // The wrapper is added directly, not its inner Surface; how the builder unwraps it is
            // up to CaptureRequestBuilder.
            request.addTarget(triggerSurface);
            log.end();
        }
        else
        {
            Log.error("s", "addTriggerSurface2Request fail : " + triggerSurface);
        }
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public Surface initTrigger(CaptureRequestBuilder request, CaptureRequestBuilder stillCaptureBuilder, Size previewSize)
    {
        return null;
    }

    @Override
    public void removeTargetFromRequest(ArrayList<CaptureRequestBuilder> previewRequests)
    {
    }
}
