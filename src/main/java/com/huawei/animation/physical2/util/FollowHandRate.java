package com.huawei.animation.physical2.util;

/**
 * Rate at which a view follows the hand: the farther the hand has moved, the more the view's
 * movement is damped.
 */
public interface FollowHandRate {
    /**
     * Gets the follow rate for a distance moved.
     *
     * @param x the distance moved, not negative
     * @return the rate, from 0 to 1
     */
    float getRate(float x);
}
