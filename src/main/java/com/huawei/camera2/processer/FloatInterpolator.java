package com.huawei.camera2.processer;

/**
 * Linear interpolation between two float values, used by animations that compute their own frames.
 */
public final class FloatInterpolator {
    private FloatInterpolator() {
    }

    /**
     * Returns the value at the given fraction of the way from start to end.
     *
     * @param start the value at fraction 0
     * @param end the value at fraction 1
     * @param fraction the animation fraction
     * @return the interpolated value
     */
    public static float interpolate(float start, float end, float fraction) {
        // The fraction is not clamped. From 10 to 20, a fraction of 0.25 gives 12.5 and a fraction
        // of 1.5 gives 25.
        return start + (end - start) * fraction;
    }
}
