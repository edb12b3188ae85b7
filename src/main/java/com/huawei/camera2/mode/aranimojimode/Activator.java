/*
 * Registers the animoji photo and video modes with the builtin plugin register, but only when the
 * custom configuration enables animoji mode. When it is disabled, start logs a warning, logs its
 * end and returns without registering either mode. The plugin's class loader and that loader's
 * identity hash are logged before the check.
 */
package com.huawei.camera2.mode.aranimojimode;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        Log.d("AnimojiActivator", "Start");
        Log.d("OSGI_NCAM_Animoji_Activator", "Animoji class loader: " + getClass().getClassLoader() + "@"
                + Integer.toHexString(getClass().getClassLoader().hashCode()));
        if (!CustomConfigurationUtil.isAnimojiModeEnabled()) {
            Log.w("OSGI_NCAM_Animoji_Activator", "animoji.isAnimojiModeEnabled is false");
            Log.end("OSGI_NCAM_Animoji_Activator", "start");
            return;
        }

        // Both modes are built with a null context. The video config name is the same string that
        // AnimojiVideoMode.init later writes into attributes.modeName.
        register.registerMode(new AnimojiPhotoMode(null),
                new PluginConfig("com.huawei.camera2.mode.animoji.AnimojiPhotoMode", "1.0.0"));
        // video mode
        PluginConfig videoConfig = new PluginConfig("com.huawei.camera2.mode.animoji.AnimojiVideoMode", "1.0.0");
        register.registerMode(new AnimojiVideoMode(null), videoConfig);
        Log.end("OSGI_NCAM_Animoji_Activator", "start");
    }
}
