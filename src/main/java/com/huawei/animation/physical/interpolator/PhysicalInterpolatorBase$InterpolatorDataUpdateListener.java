/*
 * Declares a single callback that receives four float values on data update.
 */
package com.huawei.animation.physical.interpolator;

public interface PhysicalInterpolatorBase$InterpolatorDataUpdateListener {
    void onDataUpdate(float f, float f2, float f3, float f4);
}
