package com.huawei.camera2.uiservice.container.effectbar;

import android.view.View;

/**
 * Toggle holder item layout processor interface.
 */
public interface IToggleLayoutProcessor {
    /**
     * Layout toggle.
     * @param toggle
     * @param index
     */
    void layoutToggle(View toggle, int index);
}
