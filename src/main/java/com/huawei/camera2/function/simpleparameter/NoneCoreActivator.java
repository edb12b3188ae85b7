/*
 * Builds the auto-watermark on/off setting and registers it as a built-in function when the device
 * setup allows it. start() asks getAutoWatermarkExecutor() for an executor; a null result means
 * nothing is registered. Support depends on the DM flag and, when DM is off, on the location of
 * the auto-watermark config XML. The config, if read, supplies the remark text and whether the
 * switch starts on; a demo build always starts it on. The resulting executor switches the
 * watermark capture-request key between byte 1 and byte 0, limited to the listed photo-style
 * modes.
 */
package com.huawei.camera2.function.simpleparameter;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.function.simpleparameter.autowatermark.AutoWatermarkConfig;
import com.huawei.camera2.function.simpleparameter.autowatermark.AutoWatermarkUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * Activator: publish NoneCore plugins
 */
public class NoneCoreActivator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        SettingWithSwitcherExecutor autoWatermarkExecutor = getAutoWatermarkExecutor();
        // A null executor means auto watermark is unsupported, so no plugin config or function is
        // registered at all.
        if (autoWatermarkExecutor != null) {
            PluginConfig pluginConfig = new PluginConfig(
                    "com.huawei.camera2.function.simpleparameter.AutoWatermark", "1.0.0");
            // The function is named after the executor's service name ("auto_watermark") and
            // offered only in the modes listed here; any other mode never gets this switch.
            FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                    .name(autoWatermarkExecutor.getName())
                    .supportedCamera(2)
                    .specificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode",
                            "com.huawei.camera2.mode.burst.BurstMode",
                            "com.huawei.camera2.mode.prophoto.ProPhotoMode",
                            "com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                            "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
                            "com.huawei.camera2.mode.beauty.BeautyMode",
                            "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                            "com.huawei.camera2.mode.hdr.HdrMode",
                            "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                            "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode",
                            "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                            "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                            "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                            "com.huawei.camera2.mode.food.FoodMode",
                            "com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
                            "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                            "com.huawei.camera2.mode.livephoto.LivePhotoMode",
                            "com.huawei.camera2.mode.filtereffect.FilterEffectMode",
                            "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
                            "com.huawei.camera2.mode.underwater.UnderWaterMode"});
            register.registerFunction(
                    new SimpleParameterExtension(null, autoWatermarkExecutor, functionConfiguration), pluginConfig);
        }
    }

    /**
     * Wrap an auto watermark correlative property as a plugin to register.
     *
     * @return the auto watermark executor, or null if auto watermark is not supported
     */
    private SettingWithSwitcherExecutor getAutoWatermarkExecutor() {
        Log.d("AutoWatermark", "getAutoWatermarkExecutor begin");
        AutoWatermarkConfig config = null;
        // With DM supported, the XML check is skipped and config stays null, so the switch uses
        // the built-in remark string and starts off unless this is a demo build.
        if (!CustomConfigurationUtil.isDMSupported()) {
            String xmlPath = AutoWatermarkUtil.getAutoWatermarkConfigXml();
            // Either no config XML exists or it lives under the vendor camera directory; both
            // cases turn the feature off entirely.
            if (xmlPath == null || xmlPath.startsWith("/vendor/etc/camera/")) { // not config xml or config xml in vendor
                Log.d("AutoWatermark", "getAutoWatermarkExecutor end, do not support auto watermark,"
                        + " xmlPath: " + xmlPath + " isDM: " + CustomConfigurationUtil.isDMSupported());
                return null; // do not support auto watermark
            }
            // A blank path such as "  " is still treated as supported, but with no config, which
            // gives the same defaults as the DM branch.
            config = xmlPath.trim().isEmpty() ? null : AutoWatermarkUtil.getAutoWatermarkConfig(xmlPath);
        }
        String remark = config == null ? null : config.getRemark();
        // Worked cases: config null and not a demo build gives off; config with isDefaultOn()
        // false on a demo build still gives on.
        boolean isDefaultOn = ((config != null && config.isDefaultOn()) || CustUtil.isDemoVersion());
        SwitchMenuRes switchMenuRes = null;
        if (remark != null && !remark.trim().isEmpty()) {
            // This one remark name is swapped for another string resource name before use; any
            // other remark passes through unchanged.
            if ("auto_add_watermark_information_honor".equals(remark)) {
                remark = "auto_add_watermark_information_honor_ravel";
            }
            // The remark is kept as a string name and resolved to a resource id only in the
            // executor's init(); if that lookup finds nothing, remarkID stays -1 and a plain
            // toggle without a remark is built.
            switchMenuRes = new SwitchMenuRes(R.drawable.ic_camera_setting_autowatermark,
                    R.string.auto_add_watermark, remark,
                    UiRankConstant.SettingsMenu.AUTO_WATERMARK.ordinal());
        } else {
            // Without a usable remark from config, the built-in remark resource id is used, so the
            // setting always shows as a described toggle.
            switchMenuRes = new SwitchMenuRes(R.drawable.ic_camera_setting_autowatermark,
                    R.string.auto_add_watermark, R.string.auto_add_watermark_information,
                    UiRankConstant.SettingsMenu.AUTO_WATERMARK.ordinal());
        }
        Log.d("AutoWatermark", "getAutoWatermarkExecutor end, support auto watermark, config: " + config);
        // No extra availability query is passed, so the function counts as available only when the
        // characteristics key holds byte 1; on writes 1, off writes 0, and the value is sent to
        // preview as well as capture.
        return new SettingWithSwitcherExecutor<>("auto_watermark", null,
                CameraCharacteristicsEx.HUAWEI_DM_WATERMARK_SUPPORTED,
                CaptureRequestEx.HUAWEI_DM_WATERMARK_MODE,
                (byte) 1, (byte) 0,
                isDefaultOn ? (byte) 1 : (byte) 0,
                true, switchMenuRes);
    }

}
