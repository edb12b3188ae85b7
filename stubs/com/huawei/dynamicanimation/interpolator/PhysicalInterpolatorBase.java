/*
 * Stand-in for com.huawei.dynamicanimation.interpolator.PhysicalInterpolatorBase of the maker's dynamic-animation
 * library: an interpolator that follows a physical model (spring, friction…).
 */
package com.huawei.dynamicanimation.interpolator;

import android.view.animation.Interpolator;

/**
 * An interpolator that follows a physical model over the model's own duration: the animated fraction at a time is
 * the model's position then, relative to its end position. The app reads the duration as {@code b()} and the model
 * as {@code d()}.
 *
 * @param <T> the concrete interpolator type
 */
public abstract class PhysicalInterpolatorBase<T extends PhysicalInterpolatorBase<T>> implements Interpolator {
    private final PhysicalModel model;

    /**
     * Creates the interpolator.
     *
     * @param model the physical model
     */
    protected PhysicalInterpolatorBase(PhysicalModel model) {
        this.model = model;
    }

    @Override
    public float getInterpolation(float input) {
        float end = model.getEndPosition();
        if (end == 0f) {
            return input;
        }
        return model.getPosition(input * model.getEstimatedDuration()) / end;
    }

    /**
     * Returns the duration of the motion.
     *
     * @return the duration in milliseconds
     */
    public float b() {
        return model.getEstimatedDuration();
    }

    /**
     * Returns the physical model.
     *
     * @return the model
     */
    public PhysicalModel d() {
        return model;
    }

    /**
     * A one-dimensional motion.
     */
    public interface PhysicalModel {
        /**
         * Returns how long the motion takes until it is at rest.
         *
         * @return the duration in milliseconds
         */
        float getEstimatedDuration();

        /**
         * Returns the position at a time.
         *
         * @param timeMs the time in milliseconds
         * @return the position
         */
        float getPosition(float timeMs);

        /**
         * Returns where the motion comes to rest.
         *
         * @return the end position
         */
        float getEndPosition();
    }
}
