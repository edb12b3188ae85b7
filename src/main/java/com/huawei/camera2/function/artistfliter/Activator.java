/*
 * Registers two instances of the artist filter extension with the builtin plugin register, one
 * with supportedCamera(1) and one with supportedCamera(2), both limited to the artist filter mode
 * and both tied to the same service config; nothing is registered when
 * CustomConfigurationUtil.isDMSupported() returns true.
 */
package com.huawei.camera2.function.artistfliter;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

/**
 * Registers the artist filter extension for both cameras.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        // This early return skips both registrations, so neither camera value gets the extension
        // on such devices.
        if (CustomConfigurationUtil.isDMSupported()) {
            Log.i("ArtistFliterExtension", "Activator.start ignored, 4d tracking is supported");
            return;
        }

        // One PluginConfig is built once and passed to both registerFunction calls below.
        PluginConfig config = new PluginConfig(
                "com.huawei.camera2.function.artistfliter.ArtistFliterService", "1.0.0");
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                        .name("artist_fliter_extension")
                        .persistType("persist_on_awhile")
                        .specificSupportedMode(new String[]{"com.huawei.camera2.mode.artistfliter.ArtistFliterMode"})
                        .attachRank(1)
                        .supportedEntryType(48)
                        .supportedCamera(1);
        register.registerFunction(new ArtistFliterExtension(null, functionConfiguration), config);

        // Same settings as the first configuration except supportedCamera(2).
        functionConfiguration = FunctionConfiguration.newInstance()
                        .name("artist_fliter_extension")
                        .persistType("persist_on_awhile")
                        .attachRank(1)
                        .specificSupportedMode(new String[]{"com.huawei.camera2.mode.artistfliter.ArtistFliterMode"})
                        .supportedEntryType(48)
                        .supportedCamera(2);
        register.registerFunction(new ArtistFliterExtension(null, functionConfiguration), config);

    }
}
