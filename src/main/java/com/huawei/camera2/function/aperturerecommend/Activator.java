/*
 * Registers the aperture recommendation function with the built-in plugin system. It configures
 * the function's name, supported camera value and persist type, limits it to the photo and
 * live-photo modes, and hands a new ApertureRecommendExtension to the register under this plugin's
 * id and version.
 */
package com.huawei.camera2.function.aperturerecommend;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.aperturerecommend", "1.0.0");
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("aperture_recommend")
                .supportedCamera(2)
                .persistType("persist_on_awhile");
        functionConfiguration.specificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode", "com.huawei.camera2.mode.livephoto.LivePhotoMode"});
        // The extension is built with a null bundle context. It relies on the context that
        // FunctionBase provides after init.
        register.registerFunction(new ApertureRecommendExtension(null, functionConfiguration), config);
    }
}
