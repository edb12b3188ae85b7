package com.huawei.camera2.api.plugin.function;

/**
 * Interface to implement range UI.
 * <p>
 * RangeUiElement is min & max value
 * </p>
 *
 */

public interface IRangeUiElement extends IUiElement {

    /**
     * Get min
     *
     * @return min
     */
    float getMinValue();

    /**
     * Get max
     *
     * @return max
     */
    float getMaxValue();

    /**
     * Get step
     *
     * @return step
     */
    float getStep();

}
