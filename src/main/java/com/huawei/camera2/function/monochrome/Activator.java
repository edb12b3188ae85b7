/*
 * Registers the monochrome function with the built-in plugin register when the plugin starts. It
 * pairs a plugin config naming the monochrome service class with a function configuration that is
 * always attached and limited to four black-and-white capture modes. It then hands a
 * MonochromeExtension to the register.
 */
package com.huawei.camera2.function.monochrome;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.monochrome.MonochromeService",
                "1.0.0");
        // The four mode class names listed here are the same four that MonochromeExtension offers
        // as options, so a mode added to one list usually belongs in the other.
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .name("monochrome_extension_name")
                .persistType("persist_on_awhile")
                .alwaysAttach(true)
                .supportedCamera(2)
                .specificSupportedMode(new String[] {"com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                        "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                        "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                        "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode"});
        // The extension is built with a null context, so it cannot resolve strings or drawables
        // until the framework initializes it.
        register.registerFunction(new MonochromeExtension(null, configuration), pluginConfig);
    }
}
