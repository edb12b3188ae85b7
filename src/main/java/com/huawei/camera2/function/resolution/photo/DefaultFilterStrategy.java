/*
 * Photo resolution strategy that ignores the rule list and only lets ResolutionFilter add its
 * necessary sizes to the shared option map.
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;
import java.util.Map;

public final class DefaultFilterStrategy implements Strategy {
    @Override
    public final void execute(List list, Context context, SilentCameraCharacteristics cameraCharacteristics, Map map) {
        ResolutionFilter.addNecessarySizes(map);
    }
}
