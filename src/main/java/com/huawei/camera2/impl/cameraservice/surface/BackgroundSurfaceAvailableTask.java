/*
 * Runnable that finishes first-time preview surface setup on the thread that runs it. It holds the
 * controller, preview size, lock and silent flag given at construction, and on run asks the
 * controller to set up its preview surface for the first time, unless the controller already
 * reports the preview surface available.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.util.Size;

import com.huawei.camera2.impl.cameraservice.utils.Log;

public final class BackgroundSurfaceAvailableTask implements Runnable {
    public final ServiceHostBackgroundSurfaceController controller;
    public final Size previewSize;
    public final Object surfaceLock;
    public final boolean silent;

    public BackgroundSurfaceAvailableTask(ServiceHostBackgroundSurfaceController serviceHostBackgroundSurfaceController, Size size, Object surfaceLock, boolean silent) {
        this.controller = serviceHostBackgroundSurfaceController;
        this.previewSize = size;
        this.surfaceLock = surfaceLock;
        this.silent = silent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServiceHostBackgroundSurfaceController serviceHostBackgroundSurfaceController = this.controller;
        Size size = this.previewSize;
        Object surfaceLock = this.surfaceLock;
        boolean silent = this.silent;
        Log.debug("g", "onSurfaceAvailable, isPreviewSurfaceAvailable:" + serviceHostBackgroundSurfaceController.previewSurfaceAvailable + " previewSize:" + size);
        // The flag is read when the task runs, not when it was posted, so a change made between
        // posting and running is honored.
        if (serviceHostBackgroundSurfaceController.previewSurfaceAvailable) {
            return;
        }
        serviceHostBackgroundSurfaceController.initPreviewSurfaceForFirstTime(size, surfaceLock, silent);
    }
}
