/*
 * Adds aperture-mode capture rules and preview sizes, then always hands off to the shared aperture
 * capture-size strategy. When the algorithm platform supports the aperture photo mode, the Bayer
 * sizes of camera 0 go into the map as "specificPreviewSizes", and a dual-size rule is appended to
 * the list with a "value" prefix. When the mode is not supported, only the delegate runs.
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;
import android.util.Size;

import mivovia.material.HwCameraAdapterWrap;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;
import java.util.Map;

public final class AperturePhotoStrategy implements Strategy {
    @Override
    public final void execute(List list, Context context, SilentCameraCharacteristics cameraCharacteristics, Map map) {
        ResolutionFilter filter = ResolutionFilter.PHOTO_MODE;
        if (HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", true)) {
            Size[] bayerSizes = DualCameraSizeUtil.getBayerSizes(HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(0));
            // An empty Bayer list falls back to two fixed 4:3 sizes, so the preview entry in the
            // map is never an empty array.
            if (bayerSizes.length <= 0) {
                bayerSizes = new Size[]{new Size(1440, 1080), new Size(960, 720)};
            }
            String buildDualSizeString = DualCameraSizeUtil.buildDualSizeString();
            // A null dual-size string adds no rule, but the preview sizes are still stored.
            if (buildDualSizeString != null) {
                list.add("value" + buildDualSizeString);
            }
            map.put("specificPreviewSizes", bayerSizes);
        }
        CaptureSizeStrategies.apertureStrategy.execute(list, context, cameraCharacteristics, map);
    }
}
