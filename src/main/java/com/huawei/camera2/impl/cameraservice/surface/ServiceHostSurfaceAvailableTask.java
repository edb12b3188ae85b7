/*
 * Handles one surface-available event for the service host controller, using only the arguments
 * captured when the task was built. It logs the current preview state and marks the real surface
 * available. It sets up the preview surface only while the controller's preview flag is still
 * false. If the surface callback reports that session creation was put off, it fills any missing
 * preview and capture sizes from the restart handler and then creates the session.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

/**
 * Handles a surface-available event for the service host. It marks the real surface available,
 * sets up the preview if that has not happened yet, and creates the session when creation was
 * deferred.
 */
public final class ServiceHostSurfaceAvailableTask implements Runnable {
    public final CaptureRequestBuilder previewRequest;
    public final CaptureRequestBuilder captureRequest;
    public final SurfaceManagerImpl.SurfaceToken surfaceAvailableCallback;
    public final ServiceHostSurfaceProcessController controller;
    public final Size previewSize;
    public final Object surfaceLock;
    public final boolean silent;
    /**
     * The preview size at index 0 and the capture size at index 1, as run reads them; run writes
     * into this same array rather than a copy.
     */
    public final Size[] sizes;

    /**
     * The first builder becomes the preview request and the second the capture request; the order
     * of the arguments differs from the order of the fields.
     */
    public ServiceHostSurfaceAvailableTask(ServiceHostSurfaceProcessController serviceHostSurfaceProcessController, Size size, Object surfaceLock, CaptureRequestBuilder captureRequestBuilder, CaptureRequestBuilder captureRequestBuilder2, boolean silent, Size[] sizes, SurfaceManagerImpl.SurfaceToken surfaceAvailableCallback) {
        this.controller = serviceHostSurfaceProcessController;
        this.previewSize = size;
        this.surfaceLock = surfaceLock;
        this.previewRequest = captureRequestBuilder;
        this.captureRequest = captureRequestBuilder2;
        this.silent = silent;
        this.sizes = sizes;
        this.surfaceAvailableCallback = surfaceAvailableCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServiceHostSurfaceProcessController serviceHostSurfaceProcessController = this.controller;
        Size size = this.previewSize;
        Object surfaceLock = this.surfaceLock;
        CaptureRequestBuilder captureRequestBuilder = this.previewRequest;
        CaptureRequestBuilder captureRequestBuilder2 = this.captureRequest;
        boolean silent = this.silent;
        Size[] sizes = this.sizes;
        SurfaceManagerImpl.SurfaceToken surfaceAvailableCallback = this.surfaceAvailableCallback;
        Log.debug("j", "onSurfaceAvailable, isPreviewSurfaceAvailable:" + serviceHostSurfaceProcessController.previewSurfaceAvailable + " previewSize:" + size);
        // This flag is set before the preview check, so needWaitPreviewSurfaceAvailable sees the
        // real surface even when preview setup is skipped.
        serviceHostSurfaceProcessController.realSurfaceAvailable = true;
        if (!serviceHostSurfaceProcessController.previewSurfaceAvailable) {
            // Skipped once the controller's preview flag is true; the surface lock and both
            // request builders are passed through unchanged.
            serviceHostSurfaceProcessController.initPreviewSurfaceForSizeChanged(surfaceLock, size, captureRequestBuilder, captureRequestBuilder2, silent);
        }
        // Otherwise the task ends here, having only updated the surface state.
        if (serviceHostSurfaceProcessController.surfaceCallback.needCreateSessionLater()) {
            // The sizes array must be non-null here, and surfaceAvailableCallback must be non-null
            // whenever a size slot is null. Missing sizes are filled in place, so the caller's
            // array is changed.
            boolean[] sessionFlags = {false, false, false};
            // Fall back to the last known preview and capture sizes when none were passed in
            if (sizes.length > 1) {
                // For example, sizes {null, 1920x1080} becomes {restart preview size, 1920x1080}.
                // An array of length 1 is passed on untouched, even when its only slot is null.
                if (sizes[0] == null) {
                    sizes[0] = surfaceAvailableCallback.restartHandler.previewSize;
                    Log.warn("j", "onSurfaceAvailable previewSize == null, refetch size " + sizes[0]);
                }
                if (sizes[1] == null) {
                    sizes[1] = surfaceAvailableCallback.restartHandler.captureSize;
                    Log.warn("j", "onSurfaceAvailable captureSize == null, refetch size " + sizes[1]);
                }
            }
            // begin and end bracket only the doCreateSession call, so the logged span measures
            // session creation alone.
            Log log = Log.begin("j", Log.Domain.WKF, "doCreateSession");
            // The session is created with no initial surface and with all three flags false.
            serviceHostSurfaceProcessController.doCreateSession(null, sessionFlags, captureRequestBuilder, captureRequestBuilder2, sizes);
            log.end();
        }
    }
}
