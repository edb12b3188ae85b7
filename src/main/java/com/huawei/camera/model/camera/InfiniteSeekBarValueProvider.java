/*
 * Seek-bar value provider that adds string labels for the maximum and minimum shown values.
 */
package com.huawei.camera.model.camera;

public interface InfiniteSeekBarValueProvider extends ArcSeekBarValueProvider {

    String getMaxShowingValue();

    String getMinShowingValue();
}
