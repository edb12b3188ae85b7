package com.huawei.camera.controller;

import androidx.annotation.UiThread;

/**
 * Callback for changes of the surface view relayout ability
 */
public interface SurfaceViewStatusCallback {
    /**
     * Called on the UI thread. true means relayout is switched off.
     */
    @UiThread
    void onRelayoutAbilityChanged(boolean isAbilityOff);
}
