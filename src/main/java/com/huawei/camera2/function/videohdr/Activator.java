/*
 * Registers video HDR functions unless Util.isAlgoArch1() holds, in which case nothing is
 * registered. Two VideoHdrExtension instances share one PluginConfig naming VideoHDRService. The
 * one named video_hdr covers the video and round-video modes, and beauty_video_hdr covers
 * NortaRelMode. Both pass the same camera and entry-type values.
 */
package com.huawei.camera2.function.videohdr;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.Util;

import app.hdr.VideoHdrExtension;

public class Activator implements BuiltinPluginActivator {
    private static final String TAG = "VideoHdrActivator";

    @Override // com.huawei.camera2.api.builtin.BuiltinPluginActivator
    public void start(@NonNull BuiltinPluginRegister pluginRegister) {
        if (Util.isAlgoArch1()) {
            return;
        }
        String className = "com.huawei.camera2.function.videohdr.VideoHDRService";
        PluginConfig config = new PluginConfig(className, "1.0.0");
        FunctionConfiguration configuration = FunctionConfiguration.newInstance().setName("video_hdr").setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.round.RoundVideoMode"}).setSupportedCamera(2).setSupportedEntryType(48);
        pluginRegister.registerFunction(new VideoHdrExtension(configuration), config);
        FunctionConfiguration beautyConfiguration = FunctionConfiguration.newInstance().setName("beauty_video_hdr").setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.nortarel.NortaRelMode"}).setSupportedCamera(2).setSupportedEntryType(48);
        VideoHdrExtension nortaRelHdrExtension = new VideoHdrExtension(beautyConfiguration);
        // Only the NortaRel extension is marked disabled; the video_hdr one keeps its default
        // option state.
        nortaRelHdrExtension.markOptionDisabled();
        pluginRegister.registerFunction(nortaRelHdrExtension, config);
    }
}
