/*
 * Registers the front HDR function with the built-in plugin register when the plugin starts. It
 * pairs a FrontHDRExtension, built with a null context, with a PluginConfig that names the
 * FrontHDRService class at version 1.0.0.
 */
package com.huawei.camera2.function.fronthdr;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

/**
 * Activator of front hdr. This class is responsible for registering the service.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        String serviceClass = "com.huawei.camera2.function.fronthdr.FrontHDRService";
        PluginConfig serviceConfig = new PluginConfig(serviceClass, "1.0.0");
        // The name front_hdr is the same string FrontHDRExtension gives its switch option. The
        // function is limited to the six listed mode classes and to supportedCamera value 1.
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .name("front_hdr").specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.video.VideoMode",
                        "com.huawei.camera2.mode.beauty.BeautyMode",
                        "com.huawei.camera2.mode.nortarel.NortaRelMode",
                        "com.huawei.camera2.mode.livephoto.LivePhotoMode",
                        "com.huawei.camera2.mode.beauty.PortraitMovieMode"})
                .supportedCamera(1);
        register.registerFunction(new FrontHDRExtension(null,configuration), serviceConfig);
    }
}
