package com.huawei.camera2.api.plugin.function;

/**
 * Range element: a value runs from getMinValue to getMaxValue in getStep increments.
 */
public interface RangeUiElementInterface extends UiElementInterface {

    /**
     * gets min value of the progress
     *
     * @return value of the progress
     */
    float getMinValue();

    /**
     * gets max value of the progress
     *
     * @return value of the progress
     */
    float getMaxValue();

    /**
     * gets step value of the progress
     *
     * @return value of the progress
     */
    float getStep();
}
