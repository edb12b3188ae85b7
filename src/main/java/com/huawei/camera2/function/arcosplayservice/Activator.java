/*
 * Registers three cosplay extension functions with the built-in plugin register: one for photo,
 * one for video and one for GIF, all under a single plugin config. Registration happens only when
 * Util.isMtkPlatform() is false and custom configuration enables cosplay mode; otherwise start
 * registers nothing.
 */
package com.huawei.camera2.function.arcosplayservice;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Util;

/**
 * This class is used to register each function.<br>
 */

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister context) {
        if (!Util.isMtkPlatform()) {
            if (CustomConfigurationUtil.isCosplayModeEnabled()) {

                // A single PluginConfig instance is shared by all three registrations.
                PluginConfig config = new PluginConfig("com.huawei.camera2.function.ARCosplayServcie", "1.0.0");
                // Every configuration here is persisted as persist_on_awhile, attaches at rank 1
                // and uses entry type 48; only the name and the mode list differ. The photo and
                // video functions each apply to two modes, and the GIF function to one.
                FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                        .name("cosplay_photo_extension")
                        .persistType("persist_on_awhile")
                        .specificSupportedMode(new String[]{
                                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode"})
                        .attachRank(1)
                        .supportedEntryType(48);
                // Each service gets a null first argument, and its configuration supplies the name
                // and the supported modes.
                context.registerFunction(new CosplayPhotoService(null, configuration), config);

                // The configuration variable is reused, but each registration receives its own
                // newly built instance, so later changes do not reach the earlier one.
                configuration = FunctionConfiguration.newInstance()
                        .name("cosplay_video_extension")
                        .persistType("persist_on_awhile")
                        .specificSupportedMode(new String[]{
                                "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode",
                                "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode"})
                        .attachRank(1)
                        .supportedEntryType(48);
                context.registerFunction(new CosplayVideoService(null, configuration), config);

                configuration = FunctionConfiguration.newInstance()
                        .name("cosplay_gif_extension")
                        .persistType("persist_on_awhile")
                        .specificSupportedMode(new String[]{
                                "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode"})
                        .attachRank(1)
                        .supportedEntryType(48);
                context.registerFunction(new CosplayGifService(null, configuration), config);
            }
        }

    }

}
