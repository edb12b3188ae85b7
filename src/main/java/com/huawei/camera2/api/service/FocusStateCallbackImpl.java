/*
 * Provides a do-nothing focus state callback: every override ignores its arguments, so a subclass
 * can override only the events it needs.
 */
package com.huawei.camera2.api.service;

import android.graphics.Point;

import com.huawei.camera2.api.platform.service.FocusService;

/**
 * <b>Description:</b><br/>
 * implementation class of focus state.<br/>
 */
public class FocusStateCallbackImpl extends FocusService.FocusStateCallback {
    @Override
    public void onStart(Point position, boolean isSmart) {

    }

    @Override
    public boolean onFocused(boolean success, boolean stateChange) {
        // Reports false for every focus result unless a subclass overrides it.
        return false;
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onFocusModeChanged(FocusService.FocusMode mode) {

    }

    @Override
    public void onUnLocked() {

    }

    @Override
    public void onManualFocusDistanceChanged(float distance) {

    }

    @Override
    public void onEnterMeteringSeparate(boolean isEnterMeteringSeparate) {

    }
}
