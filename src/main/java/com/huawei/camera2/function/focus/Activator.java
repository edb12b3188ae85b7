/*
 * Registers the focus functions of the built-in plugin when start is called. Each registration
 * pairs a FunctionConfiguration with a FocusFunction. The configuration has a name, supported mode
 * types and/or specific mode class names, and the persist type persist_never. The FocusFunction
 * gets an assist generator and two boolean flags. Every registration except the volume-focus one
 * shares a single PluginConfig created in start and passed to the private helpers. start runs the
 * inline registrations and the helpers in a fixed sequence that ends with the conditional
 * volume-focus registration.
 */
package com.huawei.camera2.function.focus;

import app.focus.DualFrontAssistGenerator;
import app.focus.ExposureAssistGenerator;
import app.focus.FocusFunction;
import app.focus.ManualFocusFunction;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator {
    /**
     * Limits this registration to the HDR mode class, using a DualFrontAssistGenerator built with
     * false and the flags true, false.
     */
    private void registerHdr(@NonNull BuiltinPluginRegister register, PluginConfig pluginConfig) {
        FunctionConfiguration hdrConfiguration = FunctionConfiguration.newInstance()
                .setName("focus_extension_without_assist")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.hdr.HdrMode"})
                .setPersistType("persist_never");
        register.registerFunction(new FocusFunction(hdrConfiguration, new DualFrontAssistGenerator(false), true,
                        false),
                pluginConfig);
    }

    /**
     * Covers the pro photo and DalleDex photo modes; unlike the other DualFrontAssistGenerator
     * registrations, this one builds the generator with true.
     */
    private void registerPro(@NonNull BuiltinPluginRegister register, PluginConfig pluginConfig) {
        FunctionConfiguration proConfiguration = FunctionConfiguration.newInstance()
                .setName("focus_extension_with_ae_precapture")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.prophoto.ProPhotoMode",
                        "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode"})
                .setPersistType("persist_never");
        register.registerFunction(new FocusFunction(proConfiguration, new DualFrontAssistGenerator(true), true, false),
                pluginConfig);
    }

    /**
     * Covers the eight WBIxdeZo twin-video mode classes, with the flags false, true.
     */
    private void registerIxdeZo(@NonNull BuiltinPluginRegister register, PluginConfig pluginConfig) {
        FunctionConfiguration ixdeZoFunctionConfiguration = FunctionConfiguration.newInstance()
                .setName("focus_extension_without_taf")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode",
                        "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode"})
                .setPersistType("persist_never");
        register.registerFunction(
                new FocusFunction(ixdeZoFunctionConfiguration, new DualFrontAssistGenerator(false),
                        false, true), pluginConfig);
    }

    /**
     * Covers only TimeLapseProMode, with the flags false, false. TimeLapseMode is registered
     * separately in start with an ExposureAssistGenerator.
     */
    private void registerTimeLapse(@NonNull BuiltinPluginRegister register, PluginConfig pluginConfig) {
        FunctionConfiguration timelapseFunctionConfiguration = FunctionConfiguration.newInstance()
                .setName("focus_extension_without_exposure_video")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.timelapse.TimeLapseProMode"})
                .setPersistType("persist_never");
        register.registerFunction(
                new FocusFunction(timelapseFunctionConfiguration, new DualFrontAssistGenerator(false),
                        false, false), pluginConfig);
    }

    /**
     * Registers a ManualFocusFunction for single and video capture modes, but only when
     * needReduceModeAndsetting returns false. It uses its own PluginConfig id rather than the
     * shared one.
     */
    private void registerFunction(@NonNull BuiltinPluginRegister register) {
        if (!CustomConfigurationUtil.needReduceModeAndsetting()) {
            PluginConfig volumeFocusPluginConfig =
                new PluginConfig("com.huawei.camera2.function.volumefocus", "1.0.0");
            FunctionConfiguration volumeFocusFunctionConfiguration = FunctionConfiguration.newInstance()
                .setName("volume_focus_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
            register.registerFunction(new ManualFocusFunction(volumeFocusFunctionConfiguration),
                volumeFocusPluginConfig);
        }
    }

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // Shared by every registration below and by the helpers, except the volume-focus one.
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.focus", "1.0.0");
        // Matches by mode type only (SINGLE_CAPTURE), with ExposureAssistGenerator(true) and the
        // flags true, false.
        FunctionConfiguration functionConfiguration1 = FunctionConfiguration.newInstance()
                .setName("focus_extension_with_exposure")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE))
                .setPersistType("persist_never");
        register.registerFunction(
                new FocusFunction(functionConfiguration1, new ExposureAssistGenerator(true), true, false),
                pluginConfig);

        // Combines the VIDEO_CAPTURE mode type with seven specific mode classes, using
        // DualFrontAssistGenerator(false) and both flags false.
        FunctionConfiguration functionConfiguration3 = FunctionConfiguration.newInstance()
                .setName("focus_extension_without_assist")
                .setSupportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE))
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                        "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                        "com.huawei.camera2.mode.lightpainting.LightPaintingMode",
                        "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode",
                        "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                        "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode",
                        "com.huawei.camera2.mode.supercamera.SuperCameraMode"})
                .setPersistType("persist_never");
        register.registerFunction(
                new FocusFunction(functionConfiguration3, new DualFrontAssistGenerator(false), false, false),
                pluginConfig);
        registerIxdeZo(register, pluginConfig);
        // Lists ten specific video mode classes, with ExposureAssistGenerator(false) and the flags
        // false, true.
        FunctionConfiguration functionConfiguration5 = FunctionConfiguration.newInstance()
                .setName("focus_extension_with_exposure_video")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.video.VideoMode",
                        "com.huawei.camera2.mode.round.RoundVideoMode",
                        "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
                        "com.huawei.camera2.mode.nortarel.NortaRelMode",
                        "com.huawei.camera2.mode.timelapse.TimeLapseMode",
                        "com.huawei.camera2.mode.slowmotion.SlowMotionMode",
                        "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
                        "com.huawei.camera2.mode.syrovik.SyroVikMode",
                        "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
                        "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode"})
                .setPersistType("persist_never");
        register.registerFunction(
                new FocusFunction(functionConfiguration5, new ExposureAssistGenerator(false), false, true),
                pluginConfig);
        registerTimeLapse(register, pluginConfig);

        // Registers a plain FunctionBase with a null first argument rather than a FocusFunction,
        // for VIDEO_CAPTURE mode types.
        FunctionConfiguration functionConfiguration7 = FunctionConfiguration.newInstance()
                .setName("no_focus_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        register.registerFunction(new FunctionBase(null, functionConfiguration7), pluginConfig);
        registerHdr(register, pluginConfig);
        registerPro(register, pluginConfig);
        // Final step; it registers nothing when CustomConfigurationUtil asks to reduce modes and
        // settings.
        registerFunction(register);
    }
}
