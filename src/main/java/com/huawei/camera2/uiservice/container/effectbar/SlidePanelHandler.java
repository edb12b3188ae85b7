package com.huawei.camera2.uiservice.container.effectbar;

import android.view.View;

import java.util.Optional;

/**
 * A module that handles a feature's slide panel in the effect bar (registered through
 * VlogUtils.setModule), told when the panel of its feature is chosen.
 */
public interface SlidePanelHandler {
    /**
     * Shows the module's entrance in the chosen panel.
     *
     * @param panelView view of the panel, empty when the panel has no view
     */
    void showEntrance(Optional<View> panelView);
}
