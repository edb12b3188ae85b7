/*
 * Runnable that acts on its stored ZoomBar according to the action code: 0 calls onDisableSlide on
 * the bar and any other value calls the static invokeSetOneActionStop.
 */
package com.huawei.camera2.ui.render.zoom;

public final class ZoomSlideRunnable implements java.lang.Runnable {
    public final int action;
    public final com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar;

    public ZoomSlideRunnable(com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar, int action) {
        this.action = action;
        this.zoomBar = zoomBar;
    }

    @Override
    public final void run() {
        int action = this.action;
        com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar = this.zoomBar;
        switch (action) {
            case 0:
                zoomBar.onDisableSlide();
                return;
            default:
                ZoomBar.invokeSetOneActionStop(zoomBar);
                return;
        }
    }
}
