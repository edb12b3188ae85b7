/*
 * Runnable that forwards to one of two static ZoomBar methods for its stored bar, chosen once in
 * the constructor: action 0 calls invokeSetOnLongPressText and any other value calls
 * invokeUnLockInvalidate.
 */
package com.huawei.camera2.ui.render.zoom;

public final class ZoomGestureRunnable implements java.lang.Runnable {
    public final int action;
    public final com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar;

    public ZoomGestureRunnable(com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar, int action) {
        this.action = action;
        this.zoomBar = zoomBar;
    }

    @Override
    public final void run() {
        int action = this.action;
        com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar = this.zoomBar;
        switch (action) {
            case 0:
                ZoomBar.invokeSetOnLongPressText(zoomBar);
                return;
            default:
                ZoomBar.invokeUnLockInvalidate(zoomBar);
                return;
        }
    }
}
