/*
 * Stand-in for com.huawei.dynamicanimation.interpolator.SpringInterpolator of the maker's dynamic-animation library:
 * easing along the motion of a damped spring.
 */
package com.huawei.dynamicanimation.interpolator;

/**
 * Easing along a damped spring of unit mass pulled from 0 to rest at 1.
 */
public class SpringInterpolator extends PhysicalInterpolatorBase<SpringInterpolator> {
    /**
     * Creates the spring.
     *
     * @param stiffness the spring's stiffness
     * @param damping the spring's damping
     */
    public SpringInterpolator(float stiffness, float damping) {
        super(new SpringModel(stiffness, damping));
    }

    /**
     * The motion of a damped spring of unit mass from 0 to rest at an end position (1 unless given), starting with a
     * velocity (0 unless given).
     */
    public static class SpringModel implements PhysicalModel {
        private static final float REST_THRESHOLD = 0.001f;

        private static final float MAX_DURATION_MS = 10000f;

        private static final float STEP_MS = 1f;

        private final double omega;

        private final double zeta;

        private final float duration;

        private final float endPosition;

        private final float velocity;

        /**
         * Creates the model.
         *
         * @param stiffness the spring's stiffness
         * @param damping the spring's damping
         */
        public SpringModel(float stiffness, float damping) {
            this(stiffness, damping, 1f, 0f);
        }

        /**
         * Creates the model of a spring pulled from 0 to rest at an end position, starting with a velocity.
         *
         * @param stiffness the spring's stiffness
         * @param damping the spring's damping
         * @param endPosition where the spring comes to rest
         * @param velocity the starting velocity, in positions per second
         */
        public SpringModel(float stiffness, float damping, float endPosition, float velocity) {
            omega = Math.sqrt(Math.max(stiffness, 1e-3f));
            zeta = damping / (2 * omega);
            this.endPosition = endPosition;
            this.velocity = velocity;
            duration = findRestTime();
        }

        private float findRestTime() {
            float restSince = -1f;
            for (float t = 0f; t <= MAX_DURATION_MS; t += STEP_MS) {
                if (Math.abs(getPosition(t) - endPosition) < REST_THRESHOLD * Math.max(1f, Math.abs(endPosition))) {
                    if (restSince < 0f) {
                        restSince = t;
                    }
                } else {
                    restSince = -1f;
                }
            }
            return restSince < 0f ? MAX_DURATION_MS : restSince;
        }

        @Override
        public float getEstimatedDuration() {
            return duration;
        }

        @Override
        public float getPosition(float timeMs) {
            double t = timeMs / 1000.0;
            // x is the offset from rest: it starts at -endPosition with the starting velocity
            double x0 = -endPosition;
            double v0 = velocity;
            double offset;
            if (zeta < 1) {
                double wd = omega * Math.sqrt(1 - zeta * zeta);
                offset = Math.exp(-zeta * omega * t)
                        * (x0 * Math.cos(wd * t) + (v0 + zeta * omega * x0) / wd * Math.sin(wd * t));
            } else if (zeta == 1) {
                offset = Math.exp(-omega * t) * (x0 + (v0 + omega * x0) * t);
            } else {
                double root = Math.sqrt(zeta * zeta - 1);
                double r1 = -omega * (zeta - root);
                double r2 = -omega * (zeta + root);
                double c2 = (v0 - r1 * x0) / (r2 - r1);
                offset = (x0 - c2) * Math.exp(r1 * t) + c2 * Math.exp(r2 * t);
            }
            return (float) (endPosition + offset);
        }

        @Override
        public float getEndPosition() {
            return endPosition;
        }
    }
}
