package com.huawei.camera2.uiservice.renderer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that never consumes the touch event.
 */
public final class PassThroughTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the view and its parents still handle the event.
        return false;
    }
}
