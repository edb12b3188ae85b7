/*
 * Listens for zoom changes on the ZoomBar. Each change is mirrored into the renderer's smooth zoom
 * bar when one exists and written to the range configuration, and changes made by the user are
 * also persisted. The renderer's smoothZoomBar field is read on every call, so the listener
 * follows whatever bar the renderer holds at that moment.
 */
package com.huawei.camera2.ui.render;

import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.utils.HandlerThreadUtil;

class ZoomBarRenderer$2 implements OnZoomChangeListener {
    final ZoomBarRenderer zoomBarRenderer;
    final RangeConfiguration configuration;

    ZoomBarRenderer$2(ZoomBarRenderer renderer, RangeConfiguration rangeConfiguration) {
        this.zoomBarRenderer = renderer;
        this.configuration = rangeConfiguration;
    }

    // Entry point for the runnable posted to the main thread after a zoom change.
    public static void invalidateSmoothZoomBarOf(ZoomBarRenderer$2 listener) {
        listener.invalidateSmoothZoomBar();
    }

    private void invalidateSmoothZoomBar() {
        if (this.zoomBarRenderer.smoothZoomBar != null) {
            this.zoomBarRenderer.smoothZoomBar.invalidate();
        }
    }

    @Override
    public void onZoomChange(float zoom, Boolean byUser) {
        if (this.zoomBarRenderer.smoothZoomBar != null) {
            this.zoomBarRenderer.smoothZoomBar.setCurrentZoom(zoom);
            // The redraw is posted to the main thread rather than done inline.
            HandlerThreadUtil.runOnMainThread(new PopupButtonRunnable(this, 0));
        }
        this.configuration.changeValue(String.valueOf(zoom), true, false);
        // Only changes made by the user are persisted; other zooms only update the current value.
        if (byUser.booleanValue()) {
            persistZoom(zoom);
        }
    }

    @Override
    public void persistZoom(float value) {
        this.configuration.persist(String.valueOf(value));
    }
}
