/*
 * Registers the style-transfer photo mode and its matching function plugin. Both are registered
 * only when the configuration check does not report the artist filter as reduced; otherwise start
 * registers nothing.
 */
package com.huawei.camera2.mode.artistfilter;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        if (!CustomConfigurationUtil.isReduceArtistfilterByDsl()) {
            PluginConfig artistFilterConfig = new PluginConfig(ArtistFliterMode.class.getName(), "1.0.0");
            register.registerMode(new ArtistFliterMode(null), artistFilterConfig);
            // The function side of the filter is started with the same register, so mode and
            // function are added together or not at all.
            new com.huawei.camera2.function.artistfilter.Activator().start(register);
        }
    }
}
