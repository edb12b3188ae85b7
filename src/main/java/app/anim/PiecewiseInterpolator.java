/*
 * Maps an input in [0, 1] onto a curve given by evenly spaced samples: inputs at or past either
 * end clamp to 0 or 1, and any other input picks a sample segment and a fraction within it, which
 * ValueUtil.mapValue turns into the output.
 */
package app.anim;

import android.view.animation.Interpolator;

import com.huawei.camera.controller.ValueUtil;

/**
 * Interpolator over evenly spaced sample values.
 */
abstract class PiecewiseInterpolator implements Interpolator {
    private final float[] values;
    private final float step;

    protected PiecewiseInterpolator(float[] values) {
        this.values = values;
        step = 1.0f / (values.length - 1);
    }

    // From interface Interpolator
    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        } else if (input <= 0.0f) {
            return 0.0f;
        } else {
            // With 5 samples (step 0.25), input 0.6 gives position min(2, 3) = 2 and progress (0.6
            // - 0.5) / 0.25 = 0.4; the min keeps position + 1 inside the array.
            int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
            float subRange = step;
            float progress = (input - (((float) position) * subRange)) / subRange;
            return ValueUtil.mapValue(values[position + 1], values[position], progress, values[position]);
        }
    }
}
