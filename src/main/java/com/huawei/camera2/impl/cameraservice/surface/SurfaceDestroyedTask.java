/*
 * Runnable posted by the service-host controller when the preview surface is destroyed. On run it
 * calls the lifecycle manager's removePreviewSurface with both builders, the surface object and
 * true. It then sets both previewSurfaceAvailable and realSurfaceAvailable to false. With both
 * flags cleared, the base controller's needWaitPreviewSurfaceAvailable returns true whatever
 * FeatureSupport.getFlag() gives.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

public final class SurfaceDestroyedTask implements Runnable {
    public final CaptureRequestBuilder builder;
    public final CaptureRequestBuilder builder1;
    public final ServiceHostSurfaceProcessController controller;
    public final Object surfaceObject;

    public SurfaceDestroyedTask(ServiceHostSurfaceProcessController serviceHostSurfaceProcessController, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, Object surfaceObject) {
        this.controller = serviceHostSurfaceProcessController;
        this.builder = captureRequestBuilder;
        this.builder1 = captureRequestBuilder2;
        this.surfaceObject = surfaceObject;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServiceHostSurfaceProcessController serviceHostSurfaceProcessController = this.controller;
        CaptureRequestBuilder captureRequestBuilder = this.builder;
        CaptureRequestBuilder captureRequestBuilder2 = this.builder1;
        Object surfaceObject = this.surfaceObject;
        Log.debug("j", "onSurfaceDestroyed, remove preview surface");
        serviceHostSurfaceProcessController.getLifeCycleManager().removePreviewSurface(captureRequestBuilder, captureRequestBuilder2, surfaceObject, true);
        serviceHostSurfaceProcessController.previewSurfaceAvailable = false;
        serviceHostSurfaceProcessController.realSurfaceAvailable = false;
    }
}
