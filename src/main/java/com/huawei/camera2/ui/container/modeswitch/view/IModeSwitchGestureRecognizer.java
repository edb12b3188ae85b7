package com.huawei.camera2.ui.container.modeswitch.view;

import android.view.MotionEvent;

/**
 * For mode-switch gesture recognition
 *
 */
public interface IModeSwitchGestureRecognizer {

    /**
     * For switching out of the {@code MORE MENU} mode
     *
     * @param event see {@link MotionEvent}
     * @return true to intercept this event, false will go ahead
     */
    boolean onMoreMenuTouchEvent(MotionEvent event);
}
