package com.huawei.camera.controller.gesture;

import android.view.MotionEvent;

/**
 * Fling listener
 * <p>
 * An fling listener could get notified of the fling event via its
 * callbacks. {@code onFling} will be called when an fling event happened.
 */
public interface OnFlingListener {
    /**
     * Notification of an fling event.
     *
     * @param beginEvent The start event of the fling
     * @param endEvent The end event of the fling
     * @param velocityX The velocity of the fling in x axis
     * @param velocityY The velocity of the fling in y axis
     * @return True if handled the event, false otherwise
     */
    boolean onFling(MotionEvent beginEvent, MotionEvent endEvent, float velocityX,
            float velocityY);
}
