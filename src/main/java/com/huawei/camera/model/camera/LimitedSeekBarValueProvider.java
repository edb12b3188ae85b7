/*
 * Seek-bar value provider exposing integer bounds and the counts of big and small levels.
 */
package com.huawei.camera.model.camera;

public interface LimitedSeekBarValueProvider extends ArcSeekBarValueProvider {

    int getMinValue();

    int getMaxValue();

    int getBigLevelCount();

    int getSmallLevelCount();
}
