/*
 * Adapts ZoomService's shown-change callback to ZoomBarArea. Each change is forwarded, with the
 * held area, to the static onZoomBarShownChanged.
 */
package app.ui.container;

import com.huawei.camera2.api.platform.service.ZoomService;

public final class ZoomBarShownRelay implements ZoomService.OnZoomBarShownListener {
    public final ZoomBarArea zoomBarArea;

    public ZoomBarShownRelay(ZoomBarArea zoomBarArea) {
        this.zoomBarArea = zoomBarArea;
    }

    @Override
    public void onShownChanged(boolean shown) {
        ZoomBarArea.onZoomBarShownChanged(this.zoomBarArea, shown);
    }
}
