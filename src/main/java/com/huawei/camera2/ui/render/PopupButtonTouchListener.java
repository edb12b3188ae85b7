/*
 * Forwards each touch event to PopupButton.handleHoldTouch, along with the PopupButton and the
 * timestamp captured at construction. The value that method returns decides whether the event is
 * consumed.
 */
package com.huawei.camera2.ui.render;

import android.view.MotionEvent;
import android.view.View;

public final class PopupButtonTouchListener implements View.OnTouchListener {
    public final PopupButton popupButton;
    public final long timestamp;

    public PopupButtonTouchListener(PopupButton popupButton, long timestamp) {
        this.popupButton = popupButton;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return PopupButton.handleHoldTouch(this.popupButton, this.timestamp, view, motionEvent);
    }
}
