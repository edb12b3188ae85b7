/*
 * Registers the two Animoji capture services, one for video and one for GIF, with the plugin
 * register. Each service gets a FunctionConfiguration that ties it to a single Animoji mode class,
 * and both share one PluginConfig. Nothing is registered when the custom configuration turns
 * Animoji mode off.
 */
package com.huawei.camera2.function.aranimojiservice;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        Log.begin("OSGI_NCAM_Animoji_Activator", "start");
        Log.d("OSGI_NCAM_Animoji_Activator", "Animoji class loader: " + getClass().getClassLoader() + "@" + Integer.toHexString(getClass().getClassLoader().hashCode()));
      
        // The early return still calls Log.end, so the begin/end trace stays paired when
        // registration is skipped.
        if(!CustomConfigurationUtil.isAnimojiModeEnabled()){
        	Log.w("OSGI_NCAM_Animoji_Activator", "animoji.isAnimojiModeEnabled is false");
        	Log.end("OSGI_NCAM_Animoji_Activator", "start");
        	return;
        }

        // Both registerFunction calls below pass this same PluginConfig object, so the video and
        // GIF services are registered under one plugin name and version.
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.ARAnimojiServcie", "1.0.0");
        // regist video service
        FunctionConfiguration videoConfig = FunctionConfiguration.newInstance().name("animoji_video_extension")
                .persistType("persist_on_awhile").specificSupportedMode(
                        new String[] { "com.huawei.camera2.mode.animoji.AnimojiVideoMode" })
                .attachRank(1).supportedEntryType(48);
        // The video service only serves AnimojiVideoMode, and the GIF service below only serves
        // AnimojiGIFMode.
        register.registerFunction(new AnimojiVideoService(null, videoConfig), pluginConfig);

        FunctionConfiguration gifConfig = FunctionConfiguration.newInstance().name("animoji_gif_extension")
                .persistType("persist_on_awhile").specificSupportedMode(
                        new String[] { "com.huawei.camera2.mode.animoji.AnimojiGIFMode" })
                .attachRank(1).supportedEntryType(48);
        register.registerFunction(new AnimojiGifService(null, gifConfig), pluginConfig);
        Log.end("OSGI_NCAM_Animoji_Activator", "start");
    }
}
