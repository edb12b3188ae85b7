/*
 * Registers the artist filter extension as a builtin plugin function, unless
 * CustomConfigurationUtil.isDMSupported() is true, in which case it only logs and registers
 * nothing. Two configurations share the same name, persist type, mode, rank and entry type and
 * differ only in the supportedCamera value. Each configuration gets its own ArtistFliterExtension
 * instance, and both registrations share one PluginConfig.
 */
package com.huawei.camera2.function.artistfilter;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class Activator implements BuiltinPluginActivator {
    /**
     * Service identifier passed to PluginConfig together with version "1.0.0".
     */
    private static final String SERVICE_NAME_ARTISTFILITER = "com.huawei.camera2.function.artistfliter.ArtistFliterService";

    @Override
    public void start(BuiltinPluginRegister register) {
        // Early return, so no function is registered at all.
        if (CustomConfigurationUtil.isDMSupported()) {
            Log.i("ArtistFliterExtension","Activator.start ignored, 4d tracking is supported");
            return;
        }
        PluginConfig pluginConfig = new PluginConfig(SERVICE_NAME_ARTISTFILITER, "1.0.0");

        // Configuration restricted to ArtistFliterMode, with supportedCamera 1.
        FunctionConfiguration artistFliterExtensionConfig = FunctionConfiguration.newInstance()
                .name("artist_fliter_extension")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.artistfliter.ArtistFliterMode"})
                .attachRank(1)
                .supportedEntryType(48)
                .supportedCamera(1);
        register.registerFunction(new ArtistFliterExtension(null, artistFliterExtensionConfig), pluginConfig);

        // Same settings as above except supportedCamera 2; a separate extension instance is built
        // for it.
        FunctionConfiguration artistFliterExtensionCfg = FunctionConfiguration.newInstance()
                .name("artist_fliter_extension")
                .persistType("persist_on_awhile")
                .attachRank(1)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.artistfliter.ArtistFliterMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        register.registerFunction(new ArtistFliterExtension(null, artistFliterExtensionCfg), pluginConfig);
    }
}
