/*
 * Runnable that rebuilds the preview surface when a surface becomes available, using the size,
 * holder and builders captured at construction. It calls initPreviewSurfaceForSizeChanged only
 * while the controller's previewSurfaceAvailable flag is false, so repeated notifications after a
 * successful build do nothing.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

/**
 * Initializes the preview surface once the surface becomes available
 *
 */
public final class SurfaceAvailableTask implements Runnable {
    public final NormalSurfaceProcessController processController;
    public final Size previewSize;
    public final Object surfaceHolder;
    public final CaptureRequestBuilder captureBuilder, captureBuilder1;
    /**
     * Passed on as isEnterSleepMode, which makes the rebuild skip the size wait and list
     * insertion.
     */
    public final boolean forceFlag;

    public SurfaceAvailableTask(NormalSurfaceProcessController processController, Size previewSize, Object surfaceHolder, CaptureRequestBuilder firstBuilder, CaptureRequestBuilder secondBuilder, boolean forceFlag) {
        this.processController = processController;
        this.previewSize = previewSize;
        this.surfaceHolder = surfaceHolder;
        this.captureBuilder = firstBuilder;
        this.captureBuilder1 = secondBuilder;
        this.forceFlag = forceFlag;
    }

    @Override
    public final void run() {
        final Size previewSize = this.previewSize;
        final Object surfaceHolder = this.surfaceHolder;
        final CaptureRequestBuilder firstBuilder = this.captureBuilder;
        final CaptureRequestBuilder secondBuilder = this.captureBuilder1;
        final boolean forceFlag = this.forceFlag;
        PreviewSurfaceController controller = this.processController;
        Log.info(TAG, "onSurfaceAvailable, isPreviewSurfaceAvailable = " +
                controller.previewSurfaceAvailable + " previewSize = " + previewSize);
        //initialPreview
        if (!controller.previewSurfaceAvailable) {
            // The flag is read before initPreviewSurfaceForSizeChanged takes its lock; a null
            // holder or size there leaves the flag false, so the next run tries again.
            controller.initPreviewSurfaceForSizeChanged(surfaceHolder,
            previewSize, firstBuilder, secondBuilder, forceFlag);
        }
    }

    private static final String TAG = "e";
}
