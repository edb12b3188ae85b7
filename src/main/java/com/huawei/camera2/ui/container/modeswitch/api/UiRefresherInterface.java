package com.huawei.camera2.ui.container.modeswitch.api;

import android.widget.TextView;

/**
 * Controls the horizontal offset and the animations of the mode switcher strip.
 */
public interface UiRefresherInterface {
    /**
     * init animator
     *
     * @param currentIndex .
     * @param directionLength .
     */
    void initAnimator(int currentIndex, int directionLength);

    /**
     * stop animation
     */
    void stopAnimation();

    /**
     * get offset
     *
     * @return .
     */
    int getOffsetX();

    /**
     * set offset
     */
    void setOffsetX(float dis);

    /**
     * start roll back animation.
     *
     * @param deltaX current offset
     */
    void startRollbackAnimation(float deltaX, float animationEndValue);

    /**
     * start slide animation
     *
     * @param inView           .
     * @param outView          .
     * @param callback         set current mode after animation ends
     * @param animationEndType .
     */
    void startSlideAnimation(TextView inView, TextView outView, AnimationEndCallback callback, int animationEndType);

    /**
     * get the animation end value
     * @return .
     */
    float getAnimationEndValue();

    /**
     * set the animation end value
     */
    void setAnimationEndValue(float animationEndValue);
}
