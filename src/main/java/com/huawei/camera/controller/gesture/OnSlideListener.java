package com.huawei.camera.controller.gesture;

/**
 * Reports a fast horizontal swipe detected early in a touch.
 */
public interface OnSlideListener {
    /**
     * Notification of slide event. Returning true cancels the current
     * touch sequence.
     *
     * @param velocityX The velocity of the slide in x axis
     * @param velocityY The velocity of the slide in y axis
     * @return True if handled the event, false otherwise
     */
    boolean onSlide(float velocityX, float velocityY);
}
