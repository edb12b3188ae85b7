/*
 * Photo resolution strategy that leaves the rule list alone and marks the option map to show only
 * ultra resolutions. It stores the AI ultra photo size for these characteristics under
 * "shownAiUltraResolution".
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.SizeUtil;

import java.util.List;
import java.util.Map;

public final class UltraResolutionStrategy implements Strategy {
    @Override
    public final void execute(List list, Context context, SilentCameraCharacteristics cameraCharacteristics, Map map) {
        ResolutionFilter filter = ResolutionFilter.PHOTO_MODE;
        map.put("isOnlyShowUltraRes", true);
        map.put("shownAiUltraResolution", SizeUtil.getAiUltraPhotoSize(cameraCharacteristics));
    }
}
