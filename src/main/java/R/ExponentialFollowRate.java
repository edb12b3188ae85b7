package R;

import com.huawei.animation.physical2.util.FollowHandRate;

/**
 * ExponentialFollowRate
 * It follow rate implementation
 */
public final class ExponentialFollowRate implements FollowHandRate {
    /**
     * Caps the scaled rate at 0.75, so the smallest result is exp(-0.75 * x).
     */
    private float decayScale = 0.75f;
    private float indicateMaxNum;
    private float x;

    /**
     * Constructor
     *
     * @param indicateMaxNum the max indicate num of view
     * @param x the decay rate value
     */
    public ExponentialFollowRate(float indicateMaxNum, float x) {
        this.indicateMaxNum = indicateMaxNum;
        this.x = x;
    }

    /**
     * modify the decay rate value
     *
     * @param x the decay rate value
     */
    final public void setDecayRate(float x) {
        this.x = x;
    }

    /**
     * get the view rate
     *
     * @param x target param
     * @return the rate
     */
    @Override
    final public float getRate(float x) {
        if (x < 0) {
            throw new IllegalArgumentException("input can not less than zero!!");
        }
        // Guards the division below; a zero max returns rate 0 instead of NaN or infinity.
        if (indicateMaxNum == 0) {
            return 0;
        }
        float rate = x / indicateMaxNum;
        // Rate is clamped to 1 first, e.g. x=2*max, decay 2 gives exp(-1.5)≈0.223.
        double scaled = (Float.compare(rate, 1.0f) > 0 ? 1.0f : rate) * decayScale;
        return (float) Math.exp(-(this.x * scaled));
    }
}
