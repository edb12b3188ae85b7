/*
 * Photo resolution strategy that marks the option map to show only ultra resolutions and sets the
 * user-super flag. It stores as "necessarySizes" the HAL-reported resolutions followed by the
 * filtered candidate sizes from PhotoResolutionValue.
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;
import java.util.Map;

public final class NecessarySizesStrategy implements Strategy {
    @Override
    public final void execute(List list, Context context, SilentCameraCharacteristics cameraCharacteristics, Map map) {
        ResolutionFilter filter = ResolutionFilter.PHOTO_MODE;
        map.put("isOnlyShowUltraRes", true);
        map.put("necessarySizes", PhotoResolutionValue.getNecessarySizes(cameraCharacteristics));
        map.put("isUserSuper", true);
    }
}
