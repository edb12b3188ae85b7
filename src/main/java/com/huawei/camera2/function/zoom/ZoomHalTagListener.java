/*
 * Forwards hal tag callbacks from a menu configuration to the zoom function given at construction.
 * Dynamic-HAL changes go to ZoomUtils together with that function's mode and camera service, and
 * custom quick-response changes go to the function's static setter.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.ui.ZoomUtils;

/**
 * Receive {@link NextGenerationZoomFunction} hal tag change event.
 */
final class ZoomHalTagListener implements MenuConfiguration.HalTagChangedListener {
    final NextGenerationZoomFunction zoomFunction;

    ZoomHalTagListener(NextGenerationZoomFunction zoomFunction) {
        this.zoomFunction = zoomFunction;
    }

    @Override
    public void onHalDynamicChanged(Boolean isHalDynamic, float appSetZoomRatio) {
        NextGenerationZoomFunction zoomFunction = this.zoomFunction;
        ZoomUtils.setHalDynamicState(isHalDynamic, appSetZoomRatio, zoomFunction.mode, zoomFunction.cameraService);
    }

    @Override
    public void onCustomZoomQuickResponseChanged(byte isCustom) {
        NextGenerationZoomFunction.setZoomQuickResponse(zoomFunction, isCustom);
    }
}
