/*
 * Decides the capture-size filter and preview-size hints for the beauty mode, writing into the
 * caller's capSupports list and results map. Nothing is written when the characteristics are null
 * or the portrait-mode capability byte is absent or not 1. Otherwise front and back cameras are
 * handled separately: each restricts sizes when full resolution is unsupported for that side, or
 * only flags a 1280-wide preview limit when it is supported.
 */
package com.huawei.camera2.function.resolution.photo;

import app.ui.VendorKeys;

import android.content.Context;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.SizeUtil;

import java.util.List;
import java.util.Map;

/**
 * beauty preview strategy
 */
final class BeautyStrategy implements Strategy {
    @Override
    public void execute(List<String> capSupports, Context context,
        SilentCameraCharacteristics sharedDataCharacteristics, Map<String, Object> results) {
        if (sharedDataCharacteristics == null) {
            return;
        }
        Byte portraitModeSupported = sharedDataCharacteristics.get(VendorKeys.CameraCapabilityKeys.portraitModeSupported);
        // A missing key yields null, so the null check keeps the comparison from unboxing null and
        // throwing.
        boolean isBeautySupported = portraitModeSupported != null && portraitModeSupported == 1;
        if (!isBeautySupported) {
            return;
        }
        boolean isFront = CameraUtil.isFrontCamera(sharedDataCharacteristics);
        if (isFront) {
            if (!SizeUtil.isFullResolutionSupported(sharedDataCharacteristics, SizeUtil.FullResolutionMode.MODE_BEAUTY_FRONT)) {
                capSupports.add("ratio|4:3");
                results.put("specificPreviewSizes", new Size[]{new Size(1280, 960)});
            } else {
                results.put("isLimitPreviewWidth1280", true);
            }
        } else {
            if (!SizeUtil.isFullResolutionSupported(sharedDataCharacteristics, SizeUtil.FullResolutionMode.MODE_BEAUTY_BACK)) {
                String mainCameraBigApertureSize = CameraResolutionUtil.getCameraBigApertureSpecificResolution(CameraUtil.getBackCameraCharacteristics());
                // The back camera prefers a device-specific big-aperture list and falls back to
                // any 4:3 size when that lookup returns null.
                String sizeStr = mainCameraBigApertureSize != null
                    ? "value|" + mainCameraBigApertureSize : "ratio|4:3";
                capSupports.add(sizeStr);
                results.put("specificPreviewSizes", new Size[]{new Size(1280, 960)});
            } else {
                results.put("isLimitPreviewWidth1280", true);
            }
        }
    }
}
