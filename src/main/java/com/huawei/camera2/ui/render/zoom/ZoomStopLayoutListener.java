/*
 * Serves as both a zoom-stop listener and a layout-finished listener around one stored container.
 * Each callback casts the container to a different class, a StickerPage for onCompleteLayout and a
 * ZoomBar for onZoomStop, so an instance can only take the callback that matches its container's
 * type.
 */
package com.huawei.camera2.ui.render.zoom;

import com.huawei.camera2.function.zoom.controller.SmoothZoomController;
import com.huawei.camera2.uiservice.container.settingmenu.ItemFinishLayoutListener;
import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;

public final class ZoomStopLayoutListener implements SmoothZoomController.ZoomStopListener, ItemFinishLayoutListener {
    public final android.view.ViewGroup container;

    public ZoomStopLayoutListener(android.view.ViewGroup container) {
        this.container = container;
    }

    @Override
    public final void onCompleteLayout(int index) {
        // Passes the laid-out index through as the selected page of the StickerPage.
        StickerPage.onPageSelected((com.huawei.camera2.uiservice.container.settingmenu.StickerPage) this.container, index);
    }

    @Override
    public final void onZoomStop() {
        ZoomBar.invokeSlideSmoothZoomProcess((com.huawei.camera2.ui.render.zoom.ZoomBar) this.container);
    }
}
