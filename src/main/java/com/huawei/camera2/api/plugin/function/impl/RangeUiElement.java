package com.huawei.camera2.api.plugin.function.impl;

import com.huawei.camera2.api.plugin.function.RangeUiElementInterface;

/**
 * Ui elements when user select one value from a range of values
 */

public class RangeUiElement extends UiElement implements RangeUiElementInterface {

    /**
     * No check that min is at most max or that step is positive; values are passed to the ui as
     * set, and all start at 0.
     */
    private float minValue;

    private float maxValue;

    private float step;

    /**
     * get max value
     *
     * @return the maximum of the range
     */
    @Override
    public float getMaxValue() {
        // Returns whatever setMaxValue stored, 0 if never set.
        return maxValue;
    }

    /**
     * get min value
     *
     * @return the minimum of the range
     */
    @Override
    public float getMinValue() {
        return minValue;
    }

    /**
     * get step value
     *
     * @return the step of the range
     */
    @Override
    public float getStep() {
        return step;
    }

    /**
     * set max value
     *
     * @param max the maximum of the range
     * @return the instance of RangeUiElement
     */
    public RangeUiElement setMaxValue(float max) {
        this.maxValue = max;
        return this;
    }

    /**
     * set min value
     *
     * @param min the min of the range
     * @return the instance of RangeUiElement
     */
    public RangeUiElement setMinValue(float min) {
        this.minValue = min;
        return this;
    }

    /**
     * set step value
     *
     * @param step the Step of the range
     * @return the instance of RangeUiElement
     */
    public RangeUiElement setStep(float step) {
        // A step of 0 is stored as is.
        this.step = step;
        return this;
    }
}
