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
     * The motion of a damped spring of unit mass from 0 to rest at 1, starting at rest.
     */
    public static class SpringModel implements PhysicalModel {
        private static final float REST_THRESHOLD = 0.001f;

        private static final float MAX_DURATION_MS = 10000f;

        private static final float STEP_MS = 1f;

        private final double omega;

        private final double zeta;

        private final float duration;

        /**
         * Creates the model.
         *
         * @param stiffness the spring's stiffness
         * @param damping the spring's damping
         */
        public SpringModel(float stiffness, float damping) {
            omega = Math.sqrt(Math.max(stiffness, 1e-3f));
            zeta = damping / (2 * omega);
            duration = findRestTime();
        }

        private float findRestTime() {
            float restSince = -1f;
            for (float t = 0f; t <= MAX_DURATION_MS; t += STEP_MS) {
                if (Math.abs(getPosition(t) - 1f) < REST_THRESHOLD) {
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
            double offset;
            if (zeta < 1) {
                double wd = omega * Math.sqrt(1 - zeta * zeta);
                offset = Math.exp(-zeta * omega * t) * (Math.cos(wd * t) + zeta * omega / wd * Math.sin(wd * t));
            } else if (zeta == 1) {
                offset = Math.exp(-omega * t) * (1 + omega * t);
            } else {
                double root = Math.sqrt(zeta * zeta - 1);
                double r1 = -omega * (zeta - root);
                double r2 = -omega * (zeta + root);
                offset = (r2 * Math.exp(r1 * t) - r1 * Math.exp(r2 * t)) / (r2 - r1);
            }
            return (float) (1 - offset);
        }

        @Override
        public float getEndPosition() {
            return 1f;
        }
    }
}
