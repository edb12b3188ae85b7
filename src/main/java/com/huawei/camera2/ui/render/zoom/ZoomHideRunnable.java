/*
 * Runnable that, when run, applies one of two static ZoomBar operations to its stored bar,
 * depending on the action code: 0 calls invokeSetOnLongPress and every other value calls
 * invokeDoSetEnable.
 */
package com.huawei.camera2.ui.render.zoom;

public final class ZoomHideRunnable implements java.lang.Runnable {
    public final int action;
    public final com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar;

    public ZoomHideRunnable(com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar, int action) {
        this.action = action;
        this.zoomBar = zoomBar;
    }

    @Override
    public final void run() {
        int action = this.action;
        com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar = this.zoomBar;
        switch (action) {
            case 0:
                ZoomBar.invokeSetOnLongPress(zoomBar);
                return;
            default:
                ZoomBar.invokeDoSetEnable(zoomBar);
                return;
        }
    }
}
