/*
 * Runnable that, when run, calls one of two static ZoomBar methods on the stored bar depending on
 * the action code: 0 calls invokeExitImmersion and any other value calls
 * invokeSlideSmoothZoomStart.
 */
package com.huawei.camera2.ui.render.zoom;

public final class ZoomStateRunnable implements java.lang.Runnable {
    public final int action;
    public final com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar;

    public ZoomStateRunnable(com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar, int action) {
        this.action = action;
        this.zoomBar = zoomBar;
    }

    @Override
    public final void run() {
        int action = this.action;
        com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar = this.zoomBar;
        switch (action) {
            case 0:
                ZoomBar.invokeExitImmersion(zoomBar);
                return;
            default:
                ZoomBar.invokeSlideSmoothZoomStart(zoomBar);
                return;
        }
    }
}
