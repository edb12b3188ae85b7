/*
 * Runnable that acts on its stored ZoomBar according to the action code: 0 calls the static
 * invokeSetQuickChoices and any other value calls layoutChildren on the bar directly, so the bar's
 * layout runs whenever the runnable runs.
 */
package com.huawei.camera2.ui.render.zoom;

public final class ZoomLayoutRunnable implements java.lang.Runnable {
    public final int action;
    public final com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar;

    public ZoomLayoutRunnable(com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar, int action) {
        this.action = action;
        this.zoomBar = zoomBar;
    }

    @Override
    public final void run() {
        int action = this.action;
        com.huawei.camera2.ui.render.zoom.ZoomBar zoomBar = this.zoomBar;
        switch (action) {
            case 0:
                ZoomBar.invokeSetQuickChoices(zoomBar);
                return;
            default:
                zoomBar.layoutChildren();
                return;
        }
    }
}
