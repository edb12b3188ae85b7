/*
 * Runnable that, when run, calls one of two static ZoomBar callbacks on the stored bar, selected
 * by the action code: 0 runs invokeLongPressImmersion and any other value runs
 * invokeSetLongPressOnlyOne.
 */
package com.huawei.camera2.ui.render.zoom;

public final class ZoomBarCallbackRunnable implements java.lang.Runnable {
    public final int action;
    public final com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar;

    public ZoomBarCallbackRunnable(com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar, int action) {
        this.action = action;
        this.zoomBar = zoomBar;
    }

    @Override
    public final void run() {
        int action = this.action;
        com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar = this.zoomBar;
        // Values other than 0 are not checked, so any nonzero code takes the default branch.
        switch (action) {
            case 0:
                ZoomBar.invokeLongPressImmersion(zoomBar);
                return;
            default:
                ZoomBar.invokeSetLongPressOnlyOne(zoomBar);
                return;
        }
    }
}
