/*
 * Registers the AR 3D animoji video mode only when the custom configuration enables it. If it
 * isn't enabled, start logs a warning and the end of start, then returns without registering.
 */
package com.huawei.camera2.mode.ar3danimojimode;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        Log.d("3DAnimojiActivator", "Start");
        if (!CustomConfigurationUtil.isAR3DAnimojiModeEnabled()) {
            Log.w("OSGI_NCAM_AR3DAnimoji_Activator", "3DAnimoji.is3DAnimojiModeEnabled is false");
            Log.end("OSGI_NCAM_AR3DAnimoji_Activator", "start");
            return;
        }
        // The config name matches the modeName string that the mode sets in init.
        PluginConfig pluginConfig = new PluginConfig(
                "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode", "1.0.0");

        AR3DAnimojiVideoMode mode = new AR3DAnimojiVideoMode(null);
        register.registerMode(mode, pluginConfig);
    }

}
