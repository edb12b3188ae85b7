/*
 * Registers three aperture functions with the plugin register, all under one shared PluginConfig.
 * Each registration builds a fresh FunctionConfiguration that gives the function a name, the mode
 * classes it applies to and a persist type, and then hands it to a different extension class. The
 * first two registrations share the name "adjust_aperture" but target separate sets of modes.
 */
package com.huawei.camera2.function.aperture;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        // This single config object is passed to all three registerFunction calls below.
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.wideaperture", "1.0.0");

        FunctionConfiguration configuration;
        // The configuration variable is reassigned before each registration, so every extension
        // keeps its own builder result.
        configuration = FunctionConfiguration.newInstance()
                .name("adjust_aperture")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                        "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                        "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"})
                .persistType("persist_on_awhile");
        register.registerFunction(new WideApertureExtension(null, configuration), config);

        configuration = FunctionConfiguration.newInstance()
                .name("adjust_aperture")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode"})
                .persistType("persist_on_awhile");
        // This uses the same function name as above but the base class, which lacks the subclass's
        // attach broadcast, and it applies to one mode only.
        register.registerFunction(new ApertureExtension(null, configuration), config);

        configuration = FunctionConfiguration.newInstance()
                .name("portrait_aperture")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.BeautyMode",
                        "com.huawei.camera2.mode.beauty.SmartBeautyMode"})
                .persistType("persist_forever")
                .supportedCamera(2);
        register.registerFunction(new PortraitApertureExtension(null, configuration), config);
    }
}
