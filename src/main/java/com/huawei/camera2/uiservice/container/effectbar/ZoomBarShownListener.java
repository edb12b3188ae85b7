package com.huawei.camera2.uiservice.container.effectbar;

import com.huawei.camera2.api.platform.service.ZoomService;

/**
 * Listener to change slide panel's visibility.
 */
public final class ZoomBarShownListener implements ZoomService.OnZoomBarShownListener {
    /**
     * Mirrors the zoom bar's shown state onto the slide panel of the layout.
     */
    public final EffectBarLayout layout;

    public ZoomBarShownListener(EffectBarLayout layout) {
        this.layout = layout;
    }

    /**
     * Called when ZoomBar shown changed.
     *
     * @param shown true if ZoomBar shown
     */
    @Override
    public void onShownChanged(boolean shown) {
        EffectBarLayout.onZoomBarShown(layout, shown);
    }
}
