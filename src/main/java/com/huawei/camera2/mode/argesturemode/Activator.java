/*
 * Registers the AR gesture photo and video modes with the plugin register, but only when the
 * custom configuration enables AR gesture mode. When it is disabled, it logs a warning and the end
 * of start, then returns without registering either mode. Each mode is registered with a
 * PluginConfig that carries its mode-name string and version.
 */
package com.huawei.camera2.mode.argesturemode;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        Log.d("GestureActivator", "Start");
        if (!CustomConfigurationUtil.isARGestureModeEnabled()) {
            Log.w("OSGI_NCAM_ARGesture_Activator", "ARGesture.isARGestureModeEnabled is false");
            Log.end("OSGI_NCAM_ARGesture_Activator", "start");
            return;
        }

        PluginConfig photoConfig = new PluginConfig("com.huawei.camera2.mode.argesture.ARGesturePhotoMode", "1.0.0");
        // Both modes are constructed with a null context; all their attributes are filled in
        // later, in init.
        register.registerMode(new GesturePhotoMode(null), photoConfig);

        PluginConfig videoConfig = new PluginConfig("com.huawei.camera2.mode.argesture.ARGestureVideoMode", "1.0.0");
        register.registerMode(new GestureVideoMode(null), videoConfig);
    }
}
