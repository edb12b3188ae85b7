/*
 * Decides whether a beauty or portrait feature is available for the current camera mode and lens
 * by reading capability entries from the environment's camera characteristics. isFeatureSupported
 * dispatches on the feature id and returns false for any id it does not handle. Several answers
 * depend on one another: BEAUTY_LEVEL gives way to body shaping on the back camera, and
 * BACK_SKIN_SMOOTH is offered only where BEAUTY_PORTRAIT is not. isPortraitEffectSupported is a
 * separate check for the front camera.
 */
package app.beauty;

import androidx.annotation.NonNull;

import app.ui.CameraCapabilityKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

import java.util.Arrays;
import java.util.List;

public final class BeautyFeatureSupport {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Modes in which the portrait bokeh and specific-beauty capabilities can override the generic
     * checks below.
     */
    private static final List<String> SUPPORTED_MODE_NAMES = Arrays.asList(
            "com.huawei.camera2.mode.beauty.BeautyMode", //美颜相机
            "com.huawei.camera2.mode.beauty.SmartBeautyMode",//智能美颜拍照
            "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",//超级夜景
            "com.huawei.camera2.mode.photo.PhotoMode",//拍照
            "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");//慢门人像

    public static boolean isFeatureSupported(@NonNull FeatureId featureId, @NonNull final FunctionEnvironmentInterface fei) {
        if (FeatureId.PORTRAIT_MODE.equals(featureId)) {
            if (SUPPORTED_MODE_NAMES.contains(fei.getModeName())) {
                // This reads the back camera's characteristics whatever lens is active, so any
                // listed mode on a device whose back camera supports bokeh shape gets no portrait
                // mode.
                if (CameraUtil.isCameraPortraitVideoBokehShapeSupported(CameraUtil.getBackCameraCharacteristics())) {
                    return false;
                }
                if (fei.isFrontCamera() && CameraUtil.isCameraPortraitVideoBokehShapeSupported(fei.getCharacteristics())) {
                    byte[] cameraCharacteristicsArray = fei.getCharacteristics()
                            .get(CameraCapabilityKeys.videoBokehSpotShapeValueSupported);
                    // A null or empty array means the front camera reports no spot shapes, so the
                    // check falls through to the general portrait test.
                    if (cameraCharacteristicsArray != null && cameraCharacteristicsArray.length > 0) {
                        return false;
                    }
                }
            }
            // Portrait mode is offered only when the aperture-level control is absent and the
            // portrait capability is present.
            return !CameraUtil.isCameraPortraitApertureLevelSupported(fei.getCharacteristics())
                    && CameraUtil.isCameraPortraitModeSupported(fei.getCharacteristics());
        }
        if (FeatureId.BEAUTY_LEVEL.equals(featureId)) {
            // 双路视频模式下，美颜功能由模式决定，不是不由相机特性决定的
            if (CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(fei.getModeName())) {
                return ModeUtil.isIxdeZoModeSupportFrontCamera(fei.getModeName());
            } else {
                // On the back camera, body shaping disables the level control; outside the two
                // round modes, BEAUTY_PORTRAIT then reports true instead.
                if (!fei.isFrontCamera() && CameraUtil.isCameraPortraitBodyShapingSupported(fei.getCharacteristics())) {
                    return false;
                } else if (SUPPORTED_MODE_NAMES.contains(fei.getModeName()) && CharacteristicsUtil.isByteFlagSet(
                        fei.getCharacteristics(), CameraCapabilityKeys.specificBeautyModeSupported)) {
                    return false;
                } else {
                    // Video modes also need the custom configuration switch; other mode types rely
                    // on face beauty alone.
                    if (fei.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
                        return CustomConfigurationUtil.isNortaRelSupported()
                                && fei.getCharacteristics().isCapabilitySupported(CameraCapabilityKeys.videoBeatySupported);
                    } else {
                        return fei.getCharacteristics().isCapabilitySupported(CameraCapabilityKeys.faceBeautySupported);
                    }
                }
            }
        }
        if (FeatureId.BEAUTY_PORTRAIT.equals(featureId)) {
            return isBeautyPortraitSupported(fei);
        }
        if (FeatureId.BACK_SKIN_SMOOTH.equals(featureId)) {
            // Example: a back camera without body shaping but with the specific-beauty flag gives
            // BEAUTY_PORTRAIT false and BACK_SKIN_SMOOTH true; the same flag on the front camera
            // gives the reverse.
            return !isBeautyPortraitSupported(fei) && CharacteristicsUtil.isByteFlagSet(fei.getCharacteristics(),
                    CameraCapabilityKeys.specificBeautyModeSupported);
        }
        if (FeatureId.PORTRAIT_BOKEH.equals(featureId)) {
            return CameraUtil.isCameraPortraitBokehSupported(fei.getCharacteristics());
        }
        return false;
    }

    private static boolean isBeautyPortraitSupported(@NonNull final FunctionEnvironmentInterface env) {
        // In the two round modes only the specific-beauty flag counts, regardless of which lens is
        // active.
        if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(env.getModeName())) {
            return CharacteristicsUtil.isByteFlagSet(env.getCharacteristics(),
                    CameraCapabilityKeys.specificBeautyModeSupported);
        }
        boolean isFrontCamera = env.isFrontCamera();
        SilentCameraCharacteristics characteristics = env.getCharacteristics();
        if (!isFrontCamera) {
            return CameraUtil.isCameraPortraitBodyShapingSupported(characteristics);
        }
        return CharacteristicsUtil.isByteFlagSet(characteristics,
                CameraCapabilityKeys.specificBeautyModeSupported);
    }

    /**
     * 人像光影特性
     */
    public static boolean isPortraitEffectSupported(@NonNull final FunctionEnvironmentInterface fei) {
        if (fei == null) {
            Log.error("a", "isPortraitEffectSupported, env is null");
            return false;
        }
        if (!fei.isFrontCamera()) {
            return false;
        }
        // Only BeautyMode and PortraitSlowShutterMode on the front camera qualify; the final
        // answer is a device-wide check that takes no characteristics.
        if (!"com.huawei.camera2.mode.beauty.BeautyMode".equals(fei.getModeName())
                && !"com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(fei.getModeName())) {
            return false;
        }
        return CameraUtil.isSupportBeautyPortraitEffect();
    }
}
