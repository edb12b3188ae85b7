package com.huawei.camera2.ui.container.modeswitch.view;

import android.view.MotionEvent;

public interface ModeSwitchGestureRecognizerInterface {
    /**
     * on more menu touch event.
     *
     * @param motionEvent MotionEvent
     * @return boolean
     */
    boolean onMoreMenuTouchEvent(MotionEvent motionEvent);
}
