/*
 * Maps an animation fraction onto a table of evenly spaced sample values. The input picks one of
 * values.length - 1 equal segments, and the two samples bounding it plus the position inside it go
 * to ValueUtil.mapValue. Inputs at or beyond the ends return exactly 0 or 1.
 */
package com.huawei.uikit.animations.interpolator;

import android.view.animation.Interpolator;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;

/**
 * piecewise interpolator
 *
 */
abstract class PiecewiseInterpolator implements Interpolator {
    private static final int DEFAULT_SEGMENT_COUNT = 2;

    private final float[] values;

    private final float segmentLength;

    PiecewiseInterpolator(@NonNull float[] values) {
        this.values = values;
        if (values.length > 1) {
            // n values give n - 1 segments; for example, 5 values give a length of 0.25.
            segmentLength = 1.0f / (values.length - 1);
        } else {
            segmentLength = 0f;
        }
    }

    @Override
    public float getInterpolation(float input) {
        if (Float.compare(input, 1f) >= 0) {
            return 1f;
        }
        if (Float.compare(input, 0f) <= 0) {
            return 0.0f;
        }

        if (values.length <= 1) {
            return (values.length > 0) ? values[0] : 0f;
        }

        // input (0-1) * number of segments
        float scaledInput = (values.length - 1) * input;

        int segmentIndex = (int) scaledInput;
        // Caps the index at length - 2 so segmentIndex + 1 stays in the array. For example, with 5
        // values and input 0.6, the scaled input is 2.4, the index is 2 and the position is (0.6 -
        // 0.5) / 0.25 = 0.4.
        if (segmentIndex >= values.length - DEFAULT_SEGMENT_COUNT) {
            segmentIndex = values.length - DEFAULT_SEGMENT_COUNT;
        }

        float segmentPosition = 0f;
        if (Float.compare(segmentLength, 0f) != 0) {
            segmentPosition = (input - segmentIndex * segmentLength) / segmentLength;
        }

        float list1 = values[segmentIndex];
        float list2 = values[segmentIndex + 1];
        return ValueUtil.mapValue(list2, list1, segmentPosition, list1);
    }
}
