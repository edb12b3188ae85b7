/*
 * Handles a preview surface becoming available during quick start. It posts a task to the
 * background handler taken from the surface parameters, and that task runs the first-time preview
 * surface setup only if no preview surface is yet marked available. It also tells callers not to
 * wait for the preview surface, and relies on the parent controller for everything else.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.content.Context;
import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.impl.cameraservice.processor.SurfaceExchanger;
import com.huawei.camera2.impl.cameraservice.utils.Log;

/**
 * Service host surface process controller used for quick start.
 *
 */
public class ServiceHostQuickStartProcessController extends ServiceHostSurfaceProcessController {
    private static final String TAG = "CSI_" + ServiceHostQuickStartProcessController.class.getSimpleName();

    public ServiceHostQuickStartProcessController(Context context, SurfaceCallback surfaceCallback,
                                                  SurfaceFactory surfaceProcessListener,
                                                  SurfaceBusinessCallback surfaceBusinessCallback,SurfaceExchanger surfaceExchanger) {
        super(context, surfaceCallback, surfaceProcessListener, surfaceBusinessCallback, surfaceExchanger);
    }

    @Override
    public boolean needWaitPreviewSurfaceAvailable() {
        return false;
    }

    @Override
    public void onSurfaceAvailable(final SurfaceProcessController.PreviewSurfaceParams surfaceEntity, Handler handler, final Size previewSize,
                                   Size[] previewSizes, SurfaceManagerImpl.SurfaceToken callback){
        if(surfaceEntity ==null){
            return;
        }
        Object previewSurfaceHolder= surfaceEntity.surfaceLock;
        Handler backgroundHandler =surfaceEntity.handler;
        final boolean isWaitingCloseCameraDone=surfaceEntity.silent;
        // Without the entity's own handler there is nowhere to run the setup, so the event is
        // logged and dropped.
        if (backgroundHandler == null) {
            Log.error(TAG, "onSurfaceAvailable backgroundHandler == null, return");
            return;
        }
        Log.end(TAG, "onSurfaceAvailable");
        // The flag is read inside the posted task, so the check sees its value when the task runs
        // on that handler, not at call time.
        backgroundHandler.post(() -> {
            Log.debug(TAG, "onSurfaceAvailable, isPreviewSurfaceAvailable:" + previewSurfaceAvailable
                    + " previewSize:" + previewSize);
            if (!previewSurfaceAvailable) {
                initPreviewSurfaceForFirstTime(previewSize, previewSurfaceHolder, isWaitingCloseCameraDone);
            }
        });

    }

}
