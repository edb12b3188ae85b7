package com.huawei.camera2.commonui;

/**
 * Provide a common interface to animate drawable elements.
 */
public interface DrawableElement {

    /**
     * Starts the animation.
     *
     * @param startValue The value to apply in the beginning of the animation.
     * @param endValue The expected value to apply at the end of the animation.
     */
    void start(int startValue, int endValue);

    /**
     * Stops the animation.
     */
    void stop();
}
