/*
 * Uses the preview callback surface the session already has as the trigger, so it creates nothing.
 * initTrigger returns null, removal and destroy do nothing, and the only action is adding that
 * surface as a preview request target.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;

class SurfacelessTriggerStrategyUsePreviewCallback implements ISurfacelessTriggerStrategy {
    private static final String TAG = SurfacelessTriggerStrategyUsePreviewCallback.class.getSimpleName();
    /**
     * Set once in the constructor; the same wrapper is added on each call to
     * addTriggerSurface2Request.
     */
    private SurfaceWrap mPreviewCallbackSurface;

    SurfacelessTriggerStrategyUsePreviewCallback(SurfaceWrap surfaceWrap) {
        this.mPreviewCallbackSurface = surfaceWrap;
    }

    @Override
    public Surface initTrigger(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder, Size previewSize) {
        return null;
    }

    @Override
    public void addTriggerSurface2Request(CaptureRequestBuilder previewBuilder) {
        // A null builder or a null surface is logged as an error and no target is added.
        if (previewBuilder == null || mPreviewCallbackSurface == null) {
            Log.error(TAG,"addTriggerSurface2Request fail : " + mPreviewCallbackSurface);
            return;
        }
        Log.begin(TAG,"addTriggerSurface2Request");
        previewBuilder.addTarget(mPreviewCallbackSurface);
        Log.end(TAG,"addTriggerSurface2Request");
    }

    /**
     * Does nothing, so the surface stays a target of any request it was added to.
     */
    @Override
    public void removeTargetFromRequest(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {

    }

    @Override
    public void destroy() {

    }
}
