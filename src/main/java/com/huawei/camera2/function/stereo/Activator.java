/*
 * Registers two functions under the same name "stereo_extension" with the stereo service. One is a
 * StereoExtension for every video-capture mode type, with the persist_on_awhile setting. The other
 * is a plain FunctionBase limited to the specific modes returned by getModesNotSupportStereo, and
 * it sets no persist type. Both use the same PluginConfig, so they belong to one service.
 */
package com.huawei.camera2.function.stereo;

import app.stereo.StereoExtension;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;

import java.util.ArrayList;
import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        PluginConfig stereoServiceConfig =
                new PluginConfig("com.huawei.camera2.function.stereo.StereoService", "1.0.0");
        FunctionConfiguration stereoExtensionConfig = FunctionConfiguration.newInstance().setName("stereo_extension")
                .setPersistType("persist_on_awhile")
                .setSupportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE));
        register.registerFunction(new StereoExtension(stereoExtensionConfig), stereoServiceConfig);

        /* plain FunctionBase for the modes that do not support stereo **/
        FunctionConfiguration noneStereoExtensionConfig = FunctionConfiguration.newInstance().setName("stereo_extension")
                .setSpecificSupportedMode(getModesNotSupportStereo());
        // The FunctionBase is created with a null first argument and only the configuration.
        register.registerFunction(new FunctionBase(null, noneStereoExtensionConfig), stereoServiceConfig);
    }

    /**
     * Builds the list of modes excluded from stereo. TimeLapseMode is always included. The four
     * dual-video modes are added only when dual-video direct audio is supported, so the result has
     * either 1 or 5 entries.
     */
    private String[] getModesNotSupportStereo() {
        ArrayList<String> modeList = new ArrayList<>();

        modeList.add("com.huawei.camera2.mode.timelapse.TimeLapseMode");
        /* Dual video do not support stereo in direct audio */
        if (AppUtil.isDualVideoDirectAudioSupport()) {
            modeList.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
            modeList.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode");
            modeList.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode");
            modeList.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode");
        }

        return modeList.toArray(new String[modeList.size()]);
    }
}
