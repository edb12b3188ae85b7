package com.huawei.camera2.ui.gesture;

/**
 * OnSlideListener{@link OnSlideListener}.
 */
public interface OnSlideListener {

    /**
     * Callback when a slide happens and stops finger.
     *
     * @param speedX the horizontal speed.
     * @param speedY the vertical speed.
     * @return True continue to handle slide gesture, false otherwise.
     */
    boolean onSlide(float speedX, float speedY);
}
