/*
 * Adds an aspect-ratio rule to the list, built from the YUV_420_888 output sizes that measure 720
 * along the side chosen by sensor orientation. Each such size is classed as 4:3, square or
 * fullscreen, where fullscreen means matching the supported fullscreen ratio within the configured
 * threshold. On fold display products fullscreen is always counted once a 720 size is seen. When
 * all three classes are found the method returns without adding anything; otherwise it appends
 * "ratio|" followed by the classes found.
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.List;
import java.util.Map;

public final class RatioRuleStrategy implements Strategy {
    @Override
    public final void execute(List list, Context context, SilentCameraCharacteristics cameraCharacteristics, Map map) {
        ResolutionFilter filter = ResolutionFilter.PHOTO_MODE;
        double supportedFullscreenRatio = FullscreenSizeUtil.getSupportedFullscreenRatio(context, cameraCharacteristics);
        StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        boolean checkWidth = true;
        // For sensor orientations of 90 or 270 degrees, the 720 check is made on height instead of
        // width.
        if (cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue() == 90 || cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue() == 270) {
            checkWidth = false;
        }
        boolean hasFourToThree = false;
        boolean hasSquare = false;
        boolean hasFullscreen = false;
        for (Size size : streamConfigurationMap.getOutputSizes(ImageFormat.YUV_420_888)) {
            if ((!checkWidth || size.getWidth() == 720) && (checkWidth || size.getHeight() == 720)) {
                int width = size.getWidth();
                int height = size.getHeight();
                // Dividing the longer side by the shorter keeps the ratio at or above 1, so
                // 720x1280 and 1280x720 both give about 1.778.
                float ratio = width > height ? (float) width / height : (float) height / width;
                // The checks run in this order with a 0.09 tolerance, so a size near 4:3 is never
                // also counted as fullscreen; for example, 960x720 gives 1.333 and sets only the
                // 4:3 flag.
                if (Math.abs(ratio - 1.3333334f) < 0.09f) {
                    hasFourToThree = true;
                } else if (Math.abs(ratio - 1.0f) < 0.09f) {
                    hasSquare = true;
                } else if (Math.abs(ratio - supportedFullscreenRatio) < CustomConfigurationUtil.getCameraResThreshold()) {
                    hasFullscreen = true;
                } else {
                    Log.debug("ResolutionFilter", "needCreateRatioRule: Ignore this case.");
                }
                // Fold display products count as fullscreen once any qualifying size is seen, even
                // if no size matched the fullscreen ratio.
                if (ProductTypeUtil.isFoldDispProduct()) {
                    hasFullscreen = true;
                }
                if (hasFourToThree && hasSquare && hasFullscreen) {
                    // every ratio is available, no ratio rule is needed
                    return;
                }
            }
        }
        StringBuilder builder = new StringBuilder("ratio|");
        if (hasFourToThree) {
            builder.append("4:3,");
        }
        if (hasSquare) {
            builder.append("1:1,");
        }
        if (hasFullscreen) {
            builder.append(supportedFullscreenRatio);
            builder.append(":1,");
        }
        // Drops the trailing comma. "ratio|" alone is six characters, so with no flags set the
        // bare prefix is added. For example, 4:3 plus a fullscreen ratio of 2.0 gives
        // "ratio|4:3,2.0:1".
        if (builder.length() > 6) {
            builder.deleteCharAt(builder.length() - 1);
        }
        list.add(builder.toString());
    }
}
