/*
 * Service-host controller variant that never waits for preview surface availability. On
 * surface-available events it posts a BackgroundSurfaceAvailableTask instead of the parent's task.
 * That task only does first-time preview surface setup, and skips it once the controller reports
 * the surface available.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.Log;

public final class ServiceHostBackgroundSurfaceController extends ServiceHostSurfaceProcessController {
    public ServiceHostBackgroundSurfaceController(Context context, SurfaceCallback surfaceCallback, SurfaceFactory surfaceFactory, SurfaceBusinessCallback surfaceBusinessCallback, SurfaceExchanger surfaceExchanger) {
        super(context, surfaceCallback, surfaceFactory, surfaceBusinessCallback, surfaceExchanger);
    }

    @Override // com.huawei.camera2.impl.cameraservice.surface.ServiceHostSurfaceProcessController, com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final boolean needWaitPreviewSurfaceAvailable() {
        return false;
    }

    /**
     * Uses the handler inside params, not the handler argument. The request builders, the sizes
     * array and the token are not forwarded. A null params, or a null handler in params, drops the
     * event with an error log in the second case.
     */
    @Override // com.huawei.camera2.impl.cameraservice.surface.ServiceHostSurfaceProcessController, com.huawei.camera2.impl.cameraservice.surface.PreviewSurfaceController
    public final void onSurfaceAvailable(SurfaceProcessController.PreviewSurfaceParams previewSurfaceParams, Handler handler, Size size, Size[] sizes, SurfaceManagerImpl.SurfaceToken surfaceAvailableCallback) {
        if (previewSurfaceParams == null) {
            return;
        }
        Object surfaceLock = previewSurfaceParams.surfaceLock;
        Handler handler2 = previewSurfaceParams.handler;
        boolean silent = previewSurfaceParams.silent;
        if (handler2 == null) {
            Log.error("g", "onSurfaceAvailable backgroundHandler == null, return");
        } else {
            Log.info("g", "onSurfaceAvailable");
            handler2.post(new BackgroundSurfaceAvailableTask(this, size, surfaceLock, silent));
        }
    }
}
