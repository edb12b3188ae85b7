package com.huawei.camera2.ui.render;

/**
 * on hal dynamic change listener.
 */
public interface OnHalDynamicChangeListener {
    /**
     * on hal dynamic change.
     * @param enabled Whether to enable, true means dynamic
     * @param zoom The current zoom value
     */
    void onHalDynamicChange(Boolean enabled, float zoom);

    /**
     * on hal custom zoom.
     * @param zoomCustom Zoom ratio
     */
    void onHalCustomZoomQuickResponse(byte zoomCustom);
}
