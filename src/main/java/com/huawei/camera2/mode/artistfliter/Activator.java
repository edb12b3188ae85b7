/*
 * Registers the artist filter photo mode with the built-in plugin register when the plugin starts.
 * It pairs a new mode instance with a config that names the mode class and its version.
 */
package com.huawei.camera2.mode.artistfliter;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * ArtistFliterMode activator
 *
 */
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        // register mode
        PluginConfig config = new PluginConfig("com.huawei.camera2.mode.artistfliter.ArtistFliterMode", "1.0.0");
        register.registerMode(new ArtistFliterMode(null), config);
    }

}
