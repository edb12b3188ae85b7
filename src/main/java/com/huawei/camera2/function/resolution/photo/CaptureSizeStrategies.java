/*
 * Holds stateless Strategy instances that callers share. Each appends a capSupports entry in the
 * form "value|WxH,..." (explicit sizes) or "ratio|a:b,..." (aspect ratios), and some also put
 * hints into results. Most of them check whether full resolution is supported for their mode and
 * then either constrain sizes or leave the list alone. The beauty entry delegates to a separate
 * class.
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.SizeUtil;

import java.util.List;
import java.util.Map;

/**
 * Capture size strategies of specific modes.
 */
final class CaptureSizeStrategies {
    static final Strategy zalnoRiaStrategy = new Strategy() {
        @Override
        public final void execute(List<String> capSupports,
            Context context, SilentCameraCharacteristics sharedDataCharacteristics,
                Map<String, Object> results) {
            if (!SizeUtil.isFullResolutionSupported(sharedDataCharacteristics,
                SizeUtil.FullResolutionMode.MODE_ZALNORIA)) {
                // A configured size string wins, and an empty one falls back to 4:3 and 1:1
                // ratios. Nothing is added when full resolution is supported.
                String value = CustUtil.getZalnoRiaCaptureSize();
                if (!value.isEmpty()) {
                    capSupports.add("value|" + value);
                } else {
                    capSupports.add("ratio|4:3,1:1");
                }
            }
        }
    };

    static final Strategy limit720Strategy = new Strategy() {
        @Override
        public final void execute(List<String> capSupports,
            Context context, SilentCameraCharacteristics sharedDataCharacteristics,
                Map<String, Object> results) {
            // Unconditional: it always flags limit720 and restricts capture to 1280x720, whatever
            // the characteristics say.
            results.put("limit720", true);
            capSupports.add("value|1280x720");
        }
    };

    static final Strategy lightPaintingStrategy = new Strategy() {
        @Override
        public final void execute(List<String> capSupports,
            Context context, SilentCameraCharacteristics sharedDataCharacteristics,
                Map<String, Object> results) {
            String supportSize = CustUtil.getLightPaintingCaptureSize();
            String resolutionStr;
            // Precedence is the configured size first, then a fixed list on lite builds unless the
            // lite feature is disabled, then 4:3 and 1:1 ratios if full resolution is unsupported.
            // Otherwise it returns early, leaving capSupports untouched.
            if (!supportSize.isEmpty()) {
                resolutionStr = "value|" + supportSize;
            } else {
                if (CustomConfigurationUtil.isEmuiLite()
                        && !CustomConfigurationUtil.disaleLiteCameraFeature()) {
                    resolutionStr = "value|3264x1840,3264x1632";
                } else if (!SizeUtil.isFullResolutionSupported(sharedDataCharacteristics,
                            SizeUtil.FullResolutionMode.MODE_LIGHTPAINTING)) {
                    resolutionStr = "ratio|4:3,1:1";
                } else {
                    return;
                }
            }
            capSupports.add(resolutionStr);
        }
    };

    static final Strategy apertureStrategy = new Strategy() {
        @Override
        public final void execute(List<String> capSupports,
            Context context, SilentCameraCharacteristics sharedDataCharacteristics,
                Map<String, Object> results) {
            if (!SizeUtil.isFullResolutionSupported(sharedDataCharacteristics,
                SizeUtil.FullResolutionMode.MODE_APERATURE)) {
                // Both a 4:3 (1280x960) and a 16:9 (1280x720) preview size are offered as
                // candidates.
                results.put("specificPreviewSizes",
                    new Size[]{new Size(1280, 960), new Size(1280, 720)});
                String apertureSize = CustUtil.getSupportedPicSizeInWideApertureMode();
                if (apertureSize.isEmpty()) {
                    String mainCameraBigApertureSize =
                        CameraResolutionUtil.getCameraBigApertureSpecificResolution(CameraUtil.getBackCameraCharacteristics());
                    // TextUtils.isEmpty also treats null as empty, so a null lookup keeps the
                    // empty configured value and falls through to the fixed list below.
                    apertureSize = TextUtils.isEmpty(mainCameraBigApertureSize) ? apertureSize : mainCameraBigApertureSize;
                }
                if (!apertureSize.isEmpty()) {
                    capSupports.add("value|" + apertureSize);
                } else {
                    capSupports.add("value|4608x3456,3968x2976,3968x2240,3648x2736,3264x2448,3328x1872,3264x1840,3264x1836");
                }
            } else {
                // With full resolution, sizes are not restricted; only the preview width cap is
                // flagged.
                results.put("isLimitPreviewWidth1280", true);
            }
        }
    };

    static final Strategy beautyStrategy = new BeautyStrategy();

}
