/*
 * Adapts ResolutionFilter.applyStrategy to a Consumer. The constructor captures one resolution
 * list, context, camera characteristics and option map. Each accept call passes those same four
 * references to the filter it is given, so filters applied in turn all work on the same list and
 * map.
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class FilterConsumer implements Consumer {
    public final List resolutions;

    public final Context context;

    public final SilentCameraCharacteristics characteristics;

    public final Map options;

    public FilterConsumer(ArrayList resolutions,
                             Context context,
                             SilentCameraCharacteristics characteristics,
                             HashMap options) {
        this.resolutions = resolutions;
        this.context = context;
        this.characteristics = characteristics;
        this.options = options;
    }

    /**
     * Any argument that is not a ResolutionFilter fails the cast with ClassCastException.
     */
    @Override
    public void accept(Object filter) {
        ((ResolutionFilter) filter).applyStrategy(resolutions, context, characteristics, options);
    }
}
