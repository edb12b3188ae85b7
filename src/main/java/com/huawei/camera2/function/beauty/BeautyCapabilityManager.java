/*
 * Decides whether one of five beauty or portrait feature ids can be offered in the current camera
 * environment. isAvailable dispatches on the id to a per-feature check that combines the mode
 * name, front or back facing, the mode type and capability flags read from the camera
 * characteristics. All members are static and keep no state beyond the fixed list of mode class
 * names. Several checks are tied together: skin smoothing is offered only where beauty portrait is
 * not, and beauty level is withdrawn where body shaping or PortraitHelper applies instead.
 */
package com.huawei.camera2.function.beauty;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.Arrays;
import java.util.List;

/**
 * This class handle the beauty function that judge whether the feature is available,
 * according to characteristics and current mode name.
 */
public class BeautyCapabilityManager {
    private static final String TAG = BeautyCapabilityManager.class.getSimpleName();
    /**
     * Fully qualified mode class names compared with getModeName(); in these modes a
     * PortraitHelper-capable camera hides beauty level, and bokeh-shape support can hide portrait
     * mode.
     */
    private static final List<String> BEAUTY_PORTRAIT_MODES = Arrays.asList(
            "com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.beauty.SmartBeautyMode",
            "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
            "com.huawei.camera2.mode.beauty.PortraitMovieMode",
            "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");

    /**
     * Not instantiable; every member is static.
     */
    private BeautyCapabilityManager() {
    }

    /**
     * Judge whether the feature is available.
     * @param featureId feature to check
     * @param featureEnv current function environment
     * @return whether the feature is available
     */
    public static boolean isAvailable(@NonNull FeatureId featureId,
                                      @NonNull FunctionEnvironmentInterface featureEnv) {
        // Ids are tested one after another, and the first match decides the result.
        if (FeatureId.PORTRAIT_MODE.equals(featureId)) {
            return isPortraitModeAvailable(featureEnv);
        }

        if (FeatureId.BEAUTY_LEVEL.equals(featureId)) {
            return isBeautyLevelAvailable(featureEnv);
        }

        if (FeatureId.BEAUTY_PORTRAIT.equals(featureId)) {
            return isBeautyPortraitAvailable(featureEnv);
        }
        if (FeatureId.BACK_SKIN_SMOOTH.equals(featureId)) {
            return isSkinSmoothAvailable(featureEnv);
        }
        if (FeatureId.PORTRAIT_BOKEH.equals(featureId)) {
            return CameraUtil.isCameraPortraitBokehSupported(featureEnv.getCharacteristics());
        }
        // Any other feature id is reported unavailable.
        return false;
    }

    /**
     * The rules are checked in order and the first one that applies decides, so moving a check
     * changes which rule wins.
     */
    private static boolean isBeautyLevelAvailable(@NonNull FunctionEnvironmentInterface featureEnv) {
        // With front-back video support in an IxdeZo mode, only whether that mode uses both
        // cameras decides; the capability checks below are skipped.
        if (CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(featureEnv.getModeName())) {
            return ModeUtil.isIxdeZoModeWithFrontBackCamera(featureEnv.getModeName());
        }

        // On the back camera with body shaping, beauty level is hidden; isBeautyPortraitAvailable
        // reports this same body-shaping flag for the back camera outside round photo mode.
        if (!featureEnv.isFrontCamera() && CameraUtil.isCameraPortraitBodyShapingSupported(featureEnv.getCharacteristics())) {
            return false;
        }

        if (BEAUTY_PORTRAIT_MODES.contains(featureEnv.getModeName()) && PortraitHelper.isAvailable(featureEnv.getCharacteristics())) {
            return false;
        }

        // Video capture needs both the custom configuration switch and the video beauty
        // capability; every other mode type needs only the face beauty capability.
        if (featureEnv.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
            return CustomConfigurationUtil.isNortaRelSupported() &&
                    featureEnv.getCharacteristics().isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_VIDEO_BEAUTY_SUPPORTED);
        } else {
            return featureEnv.getCharacteristics().isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED);
        }
    }


    /**
     * Round photo mode consults PortraitHelper regardless of facing; elsewhere the back camera
     * uses body-shaping support and the front camera uses PortraitHelper.
     */
    private static boolean isBeautyPortraitAvailable(@NonNull FunctionEnvironmentInterface featureEnv) {
        if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(featureEnv.getModeName())) {
            return PortraitHelper.isAvailable(featureEnv.getCharacteristics());
        }
        if (!featureEnv.isFrontCamera()) {
            return CameraUtil.isCameraPortraitBodyShapingSupported(featureEnv.getCharacteristics());
        } else {
            return PortraitHelper.isAvailable(featureEnv.getCharacteristics());
        }
    }

    /**
     * check specific Beauty is or not supported
     * @param characteristics SilentCameraCharacteristics
     * @return The given feature is or not supported
     */
    public static boolean isBeautyStableSupported(SilentCameraCharacteristics characteristics) {
        // A null characteristics object yields false instead of a lookup.
        if (characteristics == null) {
            return false;
        } else {
            return characteristics.isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_BEAUTY_STABILIZATION_SUPPORTED);
        }
    }

    private static boolean isPortraitModeAvailable(@NonNull FunctionEnvironmentInterface featureEnv) {
        // Inside the listed modes, bokeh-shape support on the back camera disables portrait mode
        // even while the front camera is active, because the back camera's characteristics are
        // read here.
        if (BEAUTY_PORTRAIT_MODES.contains(featureEnv.getModeName())) {
            if (CameraUtil.isCameraPortraitVideoBokehShapeSupported(CameraUtil.getBackCameraCharacteristics())) {
                return false;
            }
            // On a front camera with bokeh-shape support, a non-empty spot-shape value array
            // disables portrait mode; a null or empty array lets the checks continue.
            boolean isFrontCamera = featureEnv.isFrontCamera() && CameraUtil.isCameraPortraitVideoBokehShapeSupported(featureEnv.getCharacteristics());
            if (isFrontCamera) {
                byte[] videoBokehSpotShapeValueSupported = featureEnv.getCharacteristics()
                        .get(CameraCharacteristicsEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_VALUE_SUPPORTED);
                if (videoBokehSpotShapeValueSupported != null && videoBokehSpotShapeValueSupported.length > 0) {
                    return false;
                }
            }
        }

        // Aperture-level support disables portrait mode in any mode, listed or not.
        if (CameraUtil.isCameraPortraitApertureLevelSupported(featureEnv.getCharacteristics())) {
            return false;
        }

        return CameraUtil.isCameraPortraitModeSupported(featureEnv.getCharacteristics());
    }

    /**
     * Skin smoothing is offered only where beauty portrait is not; for example a back camera
     * without body shaping outside round photo mode gets false from isBeautyPortraitAvailable, so
     * PortraitHelper decides.
     */
    private static boolean isSkinSmoothAvailable(@NonNull FunctionEnvironmentInterface featureEnv) {
        if (isBeautyPortraitAvailable(featureEnv)) {
            return false;
        }
        return PortraitHelper.isAvailable(featureEnv.getCharacteristics());
    }
}
