/*
 * Builds the resolution restrictions that a video effect or beauty feature places on the
 * video-resolution setting, as conflict params. getFromEffectSlide acts only in video-capture
 * mode. For any other mode or effect it returns null, meaning no restriction. getWeltaNixConflict
 * picks one of three sets from the camera's capabilities: a disabled list, a limited list, or a
 * single fallback resolution.
 */
package com.huawei.camera2.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.CameraCapabilityKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.effect.FilterEffectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class VideoResolutionConflict {
    private static final int RESOLUTION_CAPACITY = 4;

    private VideoResolutionConflict() {
    }

    public static ConflictParamInterface getFromEffectSlide(@NonNull FunctionEnvironmentInterface functionEnvironment,
                                                            @Nullable String videoEffect) {
        ConflictParamInterface conflictParam = null;
        if (functionEnvironment.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
            if ("filter_normal_effcet".equals(videoEffect)) {
                // Uses the device's own supported list when the characteristics provide one; a
                // null list falls back to disabling 4K, 4K at 60 and 1080p at 60.
                String[] resSolution = FilterEffectUtil.getSupportedSolutionList(functionEnvironment.getCharacteristics());
                if (resSolution == null) {
                    conflictParam = new ConflictParam().setDisabledValueSet(
                            new ValueSet().setValues(Arrays.asList("3840x2160", "3840x2160_60", "1920x1080_60")), true);
                } else {
                    // Here the values are passed as the limited set rather than the disabled one.
                    conflictParam = new ConflictParam().setLimitedValueSet(
                            new ValueSet().setValues(Arrays.asList(resSolution)), true);
                }
            } else if ("filter_ai_color".equals(videoEffect)) {
                // The AI colour filter gets a fixed limited list of 720-line and 1080-line sizes
                // plus one 1040-line size.
                conflictParam = new ConflictParam().setLimitedValueSet(
                        new ValueSet().setValues(Arrays.asList("1680x720", "1280x720", "2560x1080", "1920x1080",
                                "2160x1080", "2304x1080", "2332x1080", "2336x1080", "2376x1080", "2368x1080",
                                "2384x1080", "2388x1080", "2400x1080", "2448x1080", "2304x1040", "2504x1080",
                                "2512x1080")), true);
            }
        }
        return conflictParam;
    }

    public static ConflictParamInterface getWeltaNixConflict(@NonNull FunctionEnvironmentInterface environmentInterface) {
        ConflictParamInterface conflictParam;
        SilentCameraCharacteristics characteristics = environmentInterface.getCharacteristics();
        // Null characteristics count as unsupported here and in the next branch, which leads to
        // the 1280x720 fallback.
        boolean isHwBeautyStabilizationSupported = characteristics != null && characteristics.isCapabilitySupported(
                CameraCapabilityKeys.hwBeautyStabilizationSupported);
        // Stabilization support is checked first, so it wins when both capabilities are present.
        if (isHwBeautyStabilizationSupported) {
            ArrayList<String> resolutionSolutionList = new ArrayList<>(10);
            resolutionSolutionList.clear();
            if (!CameraUtil.isVideoDynamicFpsSupported(environmentInterface.getCharacteristics())) {
                resolutionSolutionList.add("1920x1080_60");
                resolutionSolutionList.add("1920x1088_60");
            }
            resolutionSolutionList.add("3840x2160");
            resolutionSolutionList.add("3840x2160_60");
            conflictParam = new ConflictParam().setDisabledValueSet(
                    new ValueSet().setValues(resolutionSolutionList), true);
        } else if (characteristics != null && characteristics.isCapabilitySupported(
                CameraCapabilityKeys.videoHighResBeautySupported)) {
            // High-res beauty without stabilization support limits video to these six sizes.
            ArrayList<String> solutionList = new ArrayList<>(RESOLUTION_CAPACITY);
            solutionList.add("2448x1080");
            solutionList.add("2400x1080");
            solutionList.add("2304x1040");
            solutionList.add("2336x1080");
            solutionList.add("1920x1080");
            solutionList.add("1280x720");
            conflictParam = new ConflictParam().setLimitedValueSet(new ValueSet().setValues(solutionList), true);
        } else {
            // With neither capability, only 1280x720 remains allowed.
            conflictParam = new ConflictParam().setLimitedValueSet(
                    new ValueSet().setValues(Collections.singletonList("1280x720")), true);
        }
        return conflictParam;
    }
}
