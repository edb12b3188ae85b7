/*
 * Runnable that, when run, calls one of two static ZoomBar methods on the stored bar, chosen by
 * the action code: 0 calls invokeLockInvalidate and any other value calls invokeSetOrientation.
 */
package com.huawei.camera2.ui.render.zoom;

public final class ZoomUpdateRunnable implements java.lang.Runnable {
    public final int action;
    public final com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar;

    public ZoomUpdateRunnable(com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar, int action) {
        this.action = action;
        this.zoomBar = zoomBar;
    }

    @Override
    public final void run() {
        int action = this.action;
        com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar = this.zoomBar;
        switch (action) {
            case 0:
                ZoomBar.invokeLockInvalidate(zoomBar);
                return;
            default:
                ZoomBar.invokeSetOrientation(zoomBar);
                return;
        }
    }
}
