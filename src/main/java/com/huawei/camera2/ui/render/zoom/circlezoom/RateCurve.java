package com.huawei.camera2.ui.render.zoom.circlezoom;

/**
 * Maps a swipe speed to a movement rate: a slow swipe moves at rate 1, and the rate rises smoothly
 * toward the maximum rate as the speed grows past the curve's speed scale.
 */
public class RateCurve {
    private static final String TAG = "RateCurve";
    private static final float BASE_RATE = 1.0F;

    private final float speedScale;
    private final float maxRate;

    /**
     * Creates the curve.
     *
     * @param speedScale speed at which about two thirds of the extra rate is reached
     * @param maxRate rate approached at high speed
     */
    public RateCurve(float speedScale, float maxRate) {
        this.speedScale = speedScale;
        this.maxRate = maxRate;
    }

    /**
     * Gets the rate for a speed.
     *
     * @param speed the swipe speed (its absolute value is used)
     * @return the rate, from 1 up to the maximum rate
     */
    public float getRate(float speed) {
        // A zero or negative scale gives the maximum rate at every speed and avoids dividing by
        // zero.
        if (speedScale <= 0.0F) {
            return maxRate;
        }
        double ratio = Math.abs(speed) / speedScale;
        // Example with scale 1000 and maxRate 3: speed 0 gives 1. Speed 1000 gives 1 + 2 * (1 -
        // e^-1), about 2.26. Speed 3000 gives about 2.90. With maxRate below 1, the rate falls
        // toward maxRate instead.
        return (float) (BASE_RATE + (maxRate - BASE_RATE) * (1.0D - Math.exp(-ratio)));
    }
}
