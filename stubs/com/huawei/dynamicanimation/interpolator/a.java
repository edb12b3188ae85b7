/*
 * Stand-in for com.huawei.dynamicanimation.interpolator.a of the maker's dynamic-animation library: the friction
 * (fling) interpolator by its short name, which the app names beside PhysicalInterpolatorBase.
 */
package com.huawei.dynamicanimation.interpolator;

/**
 * Easing along a fling that starts with a velocity and slows down by friction; the app reads its duration as
 * {@code b()}.
 */
public class a extends PhysicalInterpolatorBase<a> {
    /**
     * Creates the fling.
     *
     * @param velocity the starting velocity, in units per second
     * @param friction how fast the fling slows down: the velocity falls by the factor e each 1/friction seconds
     */
    public a(float velocity, float friction) {
        super(new FrictionModel(velocity, friction));
    }

    /**
     * A motion whose velocity decays exponentially: v(t) = v0 * e^(-friction * t). It counts as at rest when what is
     * left to travel is under 1% of the whole way; its end position is where it is then, so the interpolation ends at
     * exactly 1.
     */
    private static final class FrictionModel implements PhysicalModel {
        private static final double REST_PART = 0.01;

        private static final float MIN_FRICTION = 1e-3f;

        private final double velocity;

        private final double friction;

        private final float duration;

        private final float endPosition;

        FrictionModel(float velocity, float friction) {
            this.velocity = velocity;
            this.friction = Math.max(Math.abs(friction), MIN_FRICTION);
            duration = (float) (-Math.log(REST_PART) / this.friction * 1000.0);
            endPosition = getPosition(duration);
        }

        @Override
        public float getEstimatedDuration() {
            return duration;
        }

        @Override
        public float getPosition(float timeMs) {
            double t = timeMs / 1000.0;
            return (float) (velocity / friction * (1 - Math.exp(-friction * t)));
        }

        @Override
        public float getEndPosition() {
            return endPosition;
        }
    }
}
