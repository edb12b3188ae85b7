/*
 * Stand-in for com.huawei.dynamicanimation.interpolator.c of the maker's dynamic-animation library: the spring
 * interpolator by its short name, which the app names beside PhysicalInterpolatorBase.
 */
package com.huawei.dynamicanimation.interpolator;

/**
 * Easing along a damped spring of unit mass pulled from 0 to rest at an end position; the app reads its settle time
 * as {@code b()} or {@code d().getEstimatedDuration()}.
 */
public class c extends PhysicalInterpolatorBase<c> {
    /**
     * Creates a spring from 0 to rest at 1, starting at rest.
     *
     * @param stiffness the spring's stiffness
     * @param damping the spring's damping
     */
    public c(float stiffness, float damping) {
        super(new SpringInterpolator.SpringModel(stiffness, damping));
    }

    /**
     * Creates a spring from 0 to rest at an end position, starting with a velocity.
     *
     * @param stiffness the spring's stiffness
     * @param damping the spring's damping
     * @param endPosition where the spring comes to rest
     * @param velocity the starting velocity, in positions per second
     */
    public c(float stiffness, float damping, float endPosition, float velocity) {
        super(new SpringInterpolator.SpringModel(stiffness, damping, endPosition, velocity));
    }
}
