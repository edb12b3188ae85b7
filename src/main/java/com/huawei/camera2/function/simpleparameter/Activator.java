/*
 * Registers the simple-parameter camera functions when the plugin starts. start is the only entry
 * point. Each function pairs a FunctionConfiguration with an executor under a PluginConfig id; the
 * configuration holds a name, the modes or mode types it covers, and persist type persist_never in
 * every case. Helpers run in a fixed order, and some reuse a config returned earlier: five helpers
 * share the Sensormode config from getSettingDualPluginConfig, and registerSingleCapture uses the
 * Scenemode config from getSmartPluginConfig. Many functions come in on/off pairs, with on tied to
 * specific mode classes and off to broad mode types. Three dual-sensor registrations depend on
 * back or front camera characteristics.
 */
package com.huawei.camera2.function.simpleparameter;

import app.executor.DualCameraExecutor;
import app.executor.DualSensorPortraitExecutor;
import app.executor.ExecutorFunction;
import app.executor.FlagParamExecutor;
import app.executor.KeyValueExecutor;
import app.executor.SceneModeExecutor;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.ProductTypeUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.EnumSet;

@SuppressFBWarnings({ "SIC_INNER_SHOULD_BE_STATIC_ANON" })
public class Activator implements BuiltinPluginActivator {
    // Version string handed to every PluginConfig built in this class, so every plugin id
    // registered here reports the same version.
    private static final String VERSION = "1.0.0";
    // Written to CaptureRequest.JPEG_THUMBNAIL_QUALITY. Android defines that key's range as 1 to
    // 100, so 70 sits inside it and fits a byte without wrapping.
    private static final byte THUMBNAIL_QUALITY = 70;

    // Creates the Sensormode plugin config and registers set_dual_both_or_first under it twice. It
    // returns the config so start can attach five more dual-sensor functions to the same id. One
    // registration uses a DualFlowExecutor built with true and is scoped to PhotoMode only. The
    // other uses one built with false and is scoped to the single- and multi-capture mode types.
    @NonNull
    private PluginConfig getSettingDualPluginConfig(@NonNull BuiltinPluginRegister registor) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.simpleparameter.Sensormode",
                VERSION);
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .setName("set_dual_both_or_first").setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode"})
                .setPersistType("persist_never");
        registor.registerFunction(
                new ExecutorFunction(new DualFlowExecutor(true), functionConfig), pluginConfig);

        // Same function name as above, but selected by mode type rather than by a specific mode
        // class.
        FunctionConfiguration otherFunctionCconfig = FunctionConfiguration.newInstance()
                .setName("set_dual_both_or_first").setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(
                new ExecutorFunction(new DualFlowExecutor(false), otherFunctionCconfig), pluginConfig);
        return pluginConfig;
    }

    // Builds the Scenemode plugin config and registers set_scene_mode_smart for six photo-style
    // modes, using the executor start creates with scene byte 0x21. The returned config is reused
    // by registerSingleCapture, so the HDR and disable scene functions share this plugin id.
    @NonNull
    private PluginConfig getSmartPluginConfig(@NonNull BuiltinPluginRegister registor, KeyValueExecutor smartExecutor) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.simpleparameter.Scenemode", VERSION);
        FunctionConfiguration otherFunctionCconfig = FunctionConfiguration.newInstance()
                .setName("set_scene_mode_smart").setSpecificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
                        "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                        "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                        "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode",
                        "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode"})
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                smartExecutor, otherFunctionCconfig), pluginConfig);

        return pluginConfig;
    }

    // Registers the burst on/off pair under the Burstmode config. On is limited to BurstMode, and
    // off covers the single-capture and video-capture mode types. Both executors come from
    // registerFunction and differ only in the byte written to burstSnapshotMode, 1 versus 0.
    private void registerBurstModeFunction(@NonNull BuiltinPluginRegister registor, KeyValueExecutor burstModeOnExecutor, KeyValueExecutor burstModeOffExecutor) {
        PluginConfig pluginConfigBurstSwitch = new PluginConfig("com.huawei.camera2.function.simpleparameter.Burstmode", VERSION);
        FunctionConfiguration burstSwitchModeOnFunctionConfig = FunctionConfiguration.newInstance()
                .setName("set_burst_mode_on")
                .setPersistType("persist_never")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.burst.BurstMode"});
        registor.registerFunction(new ExecutorFunction(
                burstModeOnExecutor, burstSwitchModeOnFunctionConfig), pluginConfigBurstSwitch);
        FunctionConfiguration burstSwitchModeOffFunctionConfig = FunctionConfiguration.newInstance()
                .setName("set_burst_mode_off")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                burstModeOffExecutor, burstSwitchModeOffFunctionConfig), pluginConfigBurstSwitch);
    }

    // Registers set_dual_primary_for_all_front under the shared Sensormode config only when
    // CameraUtil reports dual-camera support for the front characteristics; otherwise nothing is
    // registered. start passes its executor that writes 0 to dualSensorMode as the
    // dualColorExecutor argument.
    private void registerDualConfigurationFunction(@NonNull BuiltinPluginRegister registor, KeyValueExecutor dualColorExecutor, PluginConfig pluginConfig, SilentCameraCharacteristics frontCharacteristics) {
        if (CameraUtil.isDualCameraSupported(frontCharacteristics)) {
            FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                    .setName("set_dual_primary_for_all_front")
                    .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE))
                    .setPersistType("persist_never")
                    .setSupportedCamera(1);
            registor.registerFunction(
                    new ExecutorFunction(dualColorExecutor, functionConfig), pluginConfig);
        }
    }

    // Registers set_dual_primary_for_protrait_front for BeautyMode and SmartBeautyMode only when
    // the front characteristics report both portrait-mode and dual-camera support. Each call
    // builds a fresh DualCameraExecutor.
    private void registerDualFrontFunction(@NonNull BuiltinPluginRegister registor, PluginConfig pluginConfig, SilentCameraCharacteristics frontCharacteristics) {
        if (CameraUtil.isCameraPortraitModeSupported(frontCharacteristics)
                && CameraUtil.isDualCameraSupported(frontCharacteristics)) {

            FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                    .setName("set_dual_primary_for_protrait_front")
                    .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.BeautyMode",
                            "com.huawei.camera2.mode.beauty.SmartBeautyMode"})
                    .setPersistType("persist_never")
                    .setSupportedCamera(1);
            registor.registerFunction(
                    new ExecutorFunction(new DualCameraExecutor(), functionConfig), pluginConfig);
        }
    }

    // Registers nothing unless portrait mode and dual camera are both supported on the back
    // characteristics; otherwise it picks one of two portrait registrations for BeautyMode and
    // SmartBeautyMode.
    private void registerDualSupportFunction(@NonNull BuiltinPluginRegister registor, PluginConfig pluginConfig, SilentCameraCharacteristics backCharacteristics) {
        if (CameraUtil.isCameraPortraitModeSupported(backCharacteristics)
                && CameraUtil.isDualCameraSupported(backCharacteristics)) {
            ExecutorFunction function;
            // The DualCameraExecutor variant is picked only when aperture-level portrait is not
            // supported and primary-single reprocess is. Every other combination falls to the
            // DualSensorPortraitExecutor branch, for example aperture level supported with either
            // reprocess result.
            if (!CameraUtil.isCameraPortraitApertureLevelSupported(backCharacteristics)
                    && CameraUtil.isDualCameraPrimarySingleReprocessSupported(backCharacteristics)) {
                FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                        .setName("set_dual_for_protrait_back_dual_primary")
                        .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.BeautyMode",
                                "com.huawei.camera2.mode.beauty.SmartBeautyMode"})
                        .setPersistType("persist_never")
                        .setSupportedCamera(2);
                function = new ExecutorFunction(new DualCameraExecutor(), functionConfig);
            } else {
                FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                        .setName("set_dual_for_back_portrait_mode_dual_both")
                        .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.BeautyMode",
                                "com.huawei.camera2.mode.beauty.SmartBeautyMode"})
                        .setPersistType("persist_never")
                        .setSupportedCamera(2);
                function = new ExecutorFunction(new DualSensorPortraitExecutor(), functionConfig);
            }
            // Exactly one of the two functions reaches the register, under the Sensormode config.
            registor.registerFunction(function, pluginConfig);
        }
    }

    // Registers aperture and food functions under two separate plugin configs. set_aperture_mode
    // goes under ApertureMode for the aperture photo and video modes, then the food on/on/off
    // group goes under FoodMode.
    private void registerFoodModeFunction(@NonNull BuiltinPluginRegister registor, KeyValueExecutor modeOnExecutor, KeyValueExecutor foodModeOnExecutor, KeyValueExecutor foodModeOffExecutor) {
        PluginConfig apertureModulePluginConfig = new PluginConfig("com.huawei.camera2.function.simpleparameter.ApertureMode", VERSION);
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .setName("set_aperture_mode")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                        "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"})
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                modeOnExecutor, functionConfig), apertureModulePluginConfig);
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.simpleparameter.FoodMode", VERSION);
        FunctionConfiguration foodModeOnFunctionConfig = FunctionConfiguration.newInstance()
                .setName("set_food_mode_on")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.food.FoodMode"})
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                foodModeOnExecutor, foodModeOnFunctionConfig), pluginConfig);
        // set_food_mode_on is registered a second time, for PhotoMode. This time it is a
        // FunctionBase with a null executor rather than an ExecutorFunction, so it carries none of
        // the food executors.
        FunctionConfiguration foodModeOnFunctionConfig_ = FunctionConfiguration.newInstance()
                .setName("set_food_mode_on")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode"})
                .setPersistType("persist_never");
        registor.registerFunction(new FunctionBase(null, foodModeOnFunctionConfig_), pluginConfig);
        // Off counterpart for the single-capture and video-capture mode types; its executor writes
        // 0 to niceFoodMode.
        FunctionConfiguration foodModeOffFunctionConfig = FunctionConfiguration.newInstance()
                .setName("set_food_mode_off")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                foodModeOffExecutor, foodModeOffFunctionConfig), pluginConfig);
    }

    // Builds the KeyValueExecutors for burst, best shot, JPEG quality, thumbnail quality, the
    // camera flag, aperture and food, and hands each group to its registration helper in turn. The
    // burst, best-shot, aperture and food executors pass a capability key, the byte 1, a metadata
    // key, the byte to write and a boolean. On and off variants differ only in the written byte.
    private void registerFunction(@NonNull BuiltinPluginRegister registor) {

        KeyValueExecutor burstModeOn = new KeyValueExecutor(CameraCapabilityKeys.burstModeSupported,
                (byte) 1,
                CaptureMetadataKeys.burstSnapshotMode,
                (byte) 1,
                true);
        KeyValueExecutor burstModeOff = new KeyValueExecutor(CameraCapabilityKeys.burstModeSupported,
                (byte) 1,
                CaptureMetadataKeys.burstSnapshotMode,
                (byte) 0,
                true);
        registerBurstModeFunction(registor, burstModeOn, burstModeOff);

        // Best-shot executors pass false as the last argument, where the burst, aperture and food
        // executors pass true.
        KeyValueExecutor videoBestShotModeOn = new KeyValueExecutor(CameraCapabilityKeys.bestModeSupported,
                (byte) 1,
                CaptureMetadataKeys.bestShotMode,
                (byte) 1,
                false);
        KeyValueExecutor videoBestShotModeOff = new KeyValueExecutor(CameraCapabilityKeys.bestModeSupported,
                (byte) 1,
                CaptureMetadataKeys.bestShotMode,
                (byte) 0,
                false);
        registerVideoFunction(registor, videoBestShotModeOn, videoBestShotModeOff);

        // Only the request key and value are given; both capability arguments are null.
        // JPEG_QUALITY is a Byte key with range 1 to 100, so the int from getJpegQuality is
        // narrowed to byte. Any value in that range is unchanged by the cast, e.g. 95 stays 95.
        KeyValueExecutor jpegQualityExecutor = new KeyValueExecutor<>(null,
                null,
                CaptureRequest.JPEG_QUALITY,
                (byte) CustomConfigurationUtilHelper.getJpegQuality(0),
                false);
        KeyValueExecutor thumbnailQualityExecutor = new KeyValueExecutor<>(null,
                null,
                CaptureRequest.JPEG_THUMBNAIL_QUALITY,
                THUMBNAIL_QUALITY,
                false);
        // Two-argument form: just a metadata key and the byte 1, with no capability key.
        KeyValueExecutor hwFlagExecutor = new KeyValueExecutor<>(
                CaptureMetadataKeys.hwCamera2Flag, (byte) 1);
        registerSingleCaptureFunction(registor, jpegQualityExecutor, thumbnailQualityExecutor, hwFlagExecutor);

        // Only an on executor exists for aperture; registerFoodModeFunction binds it to the
        // aperture photo and video modes.
        KeyValueExecutor apertureModeOn = new KeyValueExecutor(CameraCapabilityKeys.bigApertureSupported,
                (byte) 1,
                CaptureMetadataKeys.apertureMode,
                (byte) 1,
                true);
        KeyValueExecutor foodModeOn = new KeyValueExecutor(CameraCapabilityKeys.niceFoodSupported,
                (byte) 1,
                CaptureMetadataKeys.niceFoodMode,
                (byte) 1,
                true);
        KeyValueExecutor foodModeOff = new KeyValueExecutor(CameraCapabilityKeys.niceFoodSupported,
                (byte) 1,
                CaptureMetadataKeys.niceFoodMode,
                (byte) 0,
                true);
        registerFoodModeFunction(registor, apertureModeOn, foodModeOn, foodModeOff);
    }

    // Registers two functions on the shared Sensormode config: set_dual_first writes 0 to
    // dualSensorMode and set_dual_both writes 3. Both use the executors start created against the
    // availbaleDualPrimary capability.
    private void registerSimpleParamFunction(@NonNull BuiltinPluginRegister registor, KeyValueExecutor disenableExecutor, KeyValueExecutor dualColorExecutor, PluginConfig pluginConfig) {
        // set_dual_first is scoped both by a list of specific mode classes and by the
        // video-capture mode type; both setters apply to the same configuration.
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .setName("set_dual_first")
                .setSpecificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.supercamera.SuperCameraMode",
                        "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                        "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                        "com.huawei.camera2.mode.lightpainting.LightPaintingMode",
                        "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode",
                        "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                        "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                        "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",
                        "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode"})
                .setSupportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                disenableExecutor, functionConfig), pluginConfig);
        FunctionConfiguration dualColorFunctionConfig = FunctionConfiguration.newInstance()
                .setName("set_dual_both")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                        "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                        "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
                        "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode"})
                .setPersistType("persist_never")
                .setSupportedCamera(2);
        registor.registerFunction(new ExecutorFunction(
                dualColorExecutor, dualColorFunctionConfig), pluginConfig);
    }

    // Registers the HDR and disable scene functions under the Scenemode config returned by
    // getSmartPluginConfig. HdrMode gets the executor writing 0x22 to extSceneMode. The disable
    // function writes 0x0 with no capability key and covers the single-, multi- and video-capture
    // mode types.
    private void registerSingleCapture(@NonNull BuiltinPluginRegister registor, KeyValueExecutor selroNiaModeOn, KeyValueExecutor selroNiaModeOff, PluginConfig pluginConfig) {
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .setName("set_scene_mode_hdr")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.hdr.HdrMode"})
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                selroNiaModeOn, functionConfig), pluginConfig);
        FunctionConfiguration functionConfig_ = FunctionConfiguration.newInstance()
                .setName("set_scene_mode_disable")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                selroNiaModeOff, functionConfig_), pluginConfig);
    }

    // Registers JPEG quality and thumbnail quality, each under its own plugin config, then the
    // camera flag function unless the device is a car product.
    private void registerSingleCaptureFunction(@NonNull BuiltinPluginRegister registor, KeyValueExecutor jpegQualityExecutor, KeyValueExecutor thumbnailQualityExecutor, KeyValueExecutor hwflagExecutor) {
        PluginConfig pluginConfigJpegQuality = new PluginConfig("com.huawei.camera2.function.simpleparameter.JpegQuality", VERSION);
        // JPEG quality applies only to the single-capture mode type, while thumbnail quality below
        // also covers multi-capture and video capture.
        FunctionConfiguration jpegQualityFunctionConfig = FunctionConfiguration.newInstance()
                .setName("set_photo_jpeg_quality")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                jpegQualityExecutor, jpegQualityFunctionConfig), pluginConfigJpegQuality);

        PluginConfig pluginConfigThumbnailQuality = new PluginConfig("com.huawei.camera2.function.simpleparameter.ThumbnailQuality", VERSION);
        FunctionConfiguration thumbnailQualityFunctionConfig = FunctionConfiguration.newInstance()
                .setName("set_photo_thumbnail_quality")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                thumbnailQualityExecutor, thumbnailQualityFunctionConfig), pluginConfigThumbnailQuality);

        // On car products this returns before the HwCameraFlag config and function are created, so
        // the flag executor built in registerFunction is never registered.
        if(ProductTypeUtil.isCarProduct()) {
            return;
        }
        PluginConfig pluginConfigHwcameraFlag = new PluginConfig("com.huawei.camera2.function.simpleparameter.HwCameraFlag", VERSION);
        FunctionConfiguration hwcameraFlagFunctionConfig = FunctionConfiguration.newInstance()
            .setName("set_hwcamera_flag")
            .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE))
            .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
            hwflagExecutor, hwcameraFlagFunctionConfig), pluginConfigHwcameraFlag);
    }

    // Registers the best-shot on/off pair under the Bestmode config. On is scoped to BurstMode,
    // the same specific mode as set_burst_mode_on, and off to the single-capture and video-capture
    // mode types. The executors write 1 and 0 to bestShotMode.
    private void registerVideoFunction(@NonNull BuiltinPluginRegister registor, KeyValueExecutor videoBestShotModeOnexecutor, KeyValueExecutor videoBestShotModeOffExecutor) {
        PluginConfig pluginConfigBestSwitch = new PluginConfig("com.huawei.camera2.function.simpleparameter.Bestmode", VERSION);
        FunctionConfiguration bestSwitchModeOnFunctionConfig = FunctionConfiguration.newInstance()
                .setName("set_best_mode_on")
                .setPersistType("persist_never")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.burst.BurstMode"});
        registor.registerFunction(new ExecutorFunction(
                videoBestShotModeOnexecutor, bestSwitchModeOnFunctionConfig), pluginConfigBestSwitch);
        FunctionConfiguration bestSwitchModeOffFunctionConfig = FunctionConfiguration.newInstance()
                .setName("set_best_mode_off")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                videoBestShotModeOffExecutor, bestSwitchModeOffFunctionConfig), pluginConfigBestSwitch);
    }

    // Registers two functions on the shared Sensormode config. set_dual_for_mono_mode covers
    // WhiteBlackMode and DalleDexPhotoMode with a FlagParamExecutor(true, false, false).
    // set_dual_mode_ignore covers BurstMode as a FunctionBase with a null executor.
    private void registerBurstFunction(@NonNull BuiltinPluginRegister registor, PluginConfig pluginConfig) {
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .setName("set_dual_for_mono_mode")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                        "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode"})
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                new FlagParamExecutor(true, false, false), functionConfig), pluginConfig);

        FunctionConfiguration functionConfig_ = FunctionConfiguration.newInstance()
                .setName("set_dual_mode_ignore")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.burst.BurstMode"})
                .setPersistType("persist_never");
        registor.registerFunction(new FunctionBase(null, functionConfig_), pluginConfig);
    }

    // Registers the mono on/off/ignore group under the Jaltero config. The on and off executors
    // are FlagParamExecutors starting false, true and differ only in the third flag: true for on,
    // false for off. The ignore entry for BurstMode has no executor. The on modes match those
    // given set_dual_for_mono_mode.
    private void registerWhiteBlack(@NonNull BuiltinPluginRegister registor) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.simpleparameter.Jaltero", VERSION);
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .setName("set_mono_mode_on")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                        "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode"})
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                new FlagParamExecutor(false, true, true), functionConfig), pluginConfig);
        FunctionConfiguration functionConfig_ = FunctionConfiguration.newInstance()
                .setName("set_mono_mode_off")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                new FlagParamExecutor(false, true, false), functionConfig_), pluginConfig);
        FunctionConfiguration functionConfig__ = FunctionConfiguration.newInstance()
                .setName("set_mono_mode_ignore")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.burst.BurstMode"})
                .setPersistType("persist_never");
        registor.registerFunction(new FunctionBase(null, functionConfig__), pluginConfig);
    }

    // Builds the Promode function first, then the Sensormode group, the Scenemode group, mono, the
    // parameter group and last the capture-session parameter, registering in that order.
    @Override
    public void start(@NonNull BuiltinPluginRegister registor) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.simpleparameter.Promode", VERSION);
        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .setName("set_pro_on")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.prophoto.ProPhotoMode",
                        "com.huawei.camera2.mode.provideo.ProVideoMode",
                        "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
                        "com.huawei.camera2.mode.dalledex.DalleDexVideoMode"})
                .setPersistType("persist_never");
        // Three-argument form: capability key, metadata key and the byte 1, with no separate
        // capability value.
        KeyValueExecutor executor = new KeyValueExecutor(
                CameraCapabilityKeys.professionalModeSupported,
                CaptureMetadataKeys.professionalMode,
                (byte) 1);
        registor.registerFunction(new ExecutorFunction(
                executor, functionConfig), pluginConfig);

        // The returned Sensormode config is the one every later dual-sensor helper registers
        // under.
        PluginConfig pluginConfigSettingDual = getSettingDualPluginConfig(registor);

        // disenableExecutor writes 0 and dualColorExecutor writes 3 to dualSensorMode, both gated
        // on the same capability key. disenableExecutor is used twice, for set_dual_first and for
        // set_dual_primary_for_all_front.
        KeyValueExecutor disenableExecutor = new KeyValueExecutor(CameraCapabilityKeys.availbaleDualPrimary,
                CaptureMetadataKeys.dualSensorMode,
                (byte) 0);
        KeyValueExecutor dualColorExecutor = new KeyValueExecutor(CameraCapabilityKeys.availbaleDualPrimary,
                CaptureMetadataKeys.dualSensorMode,
                (byte) 3);
        registerSimpleParamFunction(registor, disenableExecutor, dualColorExecutor, pluginConfigSettingDual);
        // Characteristics are fetched once and shared by the three capability-dependent helpers
        // below. Whether those functions exist is therefore settled during this single start call.
        SilentCameraCharacteristics backCharacteristics  = CameraUtil.getBackCameraCharacteristics();
        SilentCameraCharacteristics frontCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        registerDualFrontFunction(registor, pluginConfigSettingDual, frontCharacteristics);
        registerDualSupportFunction(registor, pluginConfigSettingDual, backCharacteristics);
        registerDualConfigurationFunction(registor, disenableExecutor, pluginConfigSettingDual, frontCharacteristics);
        registerBurstFunction(registor, pluginConfigSettingDual);

        // The smart scene executor writes 0x21 to extSceneMode. getSmartPluginConfig registers it
        // and returns the Scenemode config reused below.
        KeyValueExecutor selroNiaModeOn = new KeyValueExecutor(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES,
                CaptureMetadataKeys.extSceneMode,
                (byte) 0x21);
        PluginConfig pluginConfigSelroNia = getSmartPluginConfig(registor, selroNiaModeOn);

        // The HDR variant writes 0x22. The off executor uses the two-argument form with no
        // capability key and writes 0x0.
        KeyValueExecutor selroNiaModeOn_ = new KeyValueExecutor(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES,
                CaptureMetadataKeys.extSceneMode,
                (byte) 0x22);
        KeyValueExecutor selroNiaModeOff = new KeyValueExecutor(CaptureMetadataKeys.extSceneMode,
                (byte) 0x0);
        registerSingleCapture(registor, selroNiaModeOn_, selroNiaModeOff, pluginConfigSelroNia);
        registerWhiteBlack(registor);
        registerFunction(registor);

        // add for function "Capture Session Parameter"
        PluginConfig pluginConfigCaptureSession = new PluginConfig("com.huawei.camera2.function.simpleparameter.CaptureSessionParameter", VERSION);
        // The session-parameter function covers all three capture mode types and uses a
        // no-argument SceneModeExecutor under its own plugin config.
        FunctionConfiguration captureSessionParamConfig = FunctionConfiguration.newInstance()
                .setName("set_capture_session_parameter")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        registor.registerFunction(new ExecutorFunction(
                new SceneModeExecutor(), captureSessionParamConfig), pluginConfigCaptureSession);
    }

}
