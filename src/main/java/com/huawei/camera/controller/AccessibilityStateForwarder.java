/*
 * Forwards touch-exploration changes from the platform accessibility manager to the app bus. Each
 * callback posts an AccessibilityStateChanged event carrying the new flag, so subscribers need no
 * reference to the manager.
 */
package com.huawei.camera.controller;

import android.view.accessibility.AccessibilityManager;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;

public final class AccessibilityStateForwarder implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final Bus bus;

    public AccessibilityStateForwarder(Bus bus) {
        this.bus = bus;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        this.bus.post(new GlobalChangeEvent.AccessibilityStateChanged(enabled));
    }
}
