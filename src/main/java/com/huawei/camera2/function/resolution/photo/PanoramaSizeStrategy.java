/*
 * Adds a single panorama capture-size rule to the list. The size is read from the
 * panoramaResolution capability as width then height, so {3000, 2000} yields "value|3000x2000";
 * without that capability a fixed five-size default rule is used.
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Map;

import app.ui.CameraCapabilityKeys;

public final class PanoramaSizeStrategy implements Strategy {
    @Override
    public final void execute(List list, Context context, SilentCameraCharacteristics cameraCharacteristics, Map map) {
        ResolutionFilter filter = ResolutionFilter.PHOTO_MODE;
        String rule;
        int[] panoramaSize = cameraCharacteristics.get(CameraCapabilityKeys.panoramaResolution);
        // Two entries are needed for width and height, so a null, empty or single-entry array
        // takes the default, and any entries past the second are ignored.
        if (panoramaSize == null || panoramaSize.length <= 1) {
            Log.info("ResolutionFilter", "addPanoramaCaptureSizeRule: panoramaSize is empty, use default size");
            rule = "value|4000x3000,3264x2448,2816x2112,2560x1920,2304x1728";
        } else {
            Log.info("ResolutionFilter", "addPanoramaCaptureSizeRule: panoramaSize = {}x{}", Integer.valueOf(panoramaSize[0]), Integer.valueOf(panoramaSize[1]));
            rule = "value|" + panoramaSize[0] + "x" + panoramaSize[1];
        }
        list.add(rule);
    }
}
