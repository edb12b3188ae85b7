package com.huawei.camera2.api.plugin.function;

import java.util.List;

/**
 * Interface to represent the value set.
 *
 */

public interface IValueSet {
    /**
     * Get the values.
     *
     * @return the values.
     */
    List<String> getValues();

    /**
     * Get the maximum value of a range.
     *
     * @return the maximum value. -1 stands for the value set is not a range.
     */
    float getMaxValue();

    /**
     * Get the minimum value of a range.
     *
     * @return the minimum value. -1 stands for the value set is not a range.
     */
    float getMinValue();

    /**
     * Remove values which are not in the target value set.
     *
     * @param targetValueSet the tartget value set.
     */
    void remove(IValueSet targetValueSet);

    /**
     * Get the union set of this value set and another value set.
     *
     * @param valueSet the another value set.
     */
    void union(IValueSet valueSet);

    /**
     * Do the "and" operation with another value set. Union stands for = operation,
     * while "and" stands for &.
     *
     * @param valueSet the another value set.
     */
    void and(IValueSet valueSet);
}
