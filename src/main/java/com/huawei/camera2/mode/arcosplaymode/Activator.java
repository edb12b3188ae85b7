/*
 * Registers four AR modes with the builtin plugin register: cosplay photo, cosplay video,
 * background photo and background video. Registration happens only when the custom configuration
 * enables cosplay mode. If it does not, start logs a warning, logs its end and registers nothing.
 * Each mode is constructed with a null context and paired with a PluginConfig that holds its mode
 * name and the version string.
 */
package com.huawei.camera2.mode.arcosplaymode;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        Log.d("CospalyActivator", "Start");

        if (!CustomConfigurationUtil.isCosplayModeEnabled()) {
            Log.w("OSGI_NCAM_Cosplay_Activator", "Cosplay.isCosplayModeEnabled is false");
            Log.end("OSGI_NCAM_Cosplay_Activator", "start");
            return;
        }

        // photo mode
        PluginConfig photoConfig = new PluginConfig("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", "1.0.0");
        register.registerMode(new CosplayPhotoMode(null), photoConfig);

        // video mode
        PluginConfig videoConfig = new PluginConfig("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode", "1.0.0");
        register.registerMode(new CosplayVideoMode(null), videoConfig);

        // background substitution photo mode
        PluginConfig backgroundPhotoConfig = new PluginConfig("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode", "1.0.0");
        // The background config names are the same strings that BackgroundPhotoMode.init and
        // BackgroundVideoMode.init write into attributes.modeName.
        register.registerMode(new BackgroundPhotoMode(null), backgroundPhotoConfig);

        // background substitution video mode
        PluginConfig backgroundVideoConfig = new PluginConfig("com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode", "1.0.0");
        register.registerMode(new BackgroundVideoMode(null), backgroundVideoConfig);
    }
}
