/*
 * Registers one effect function when the built-in plugin starts. It binds an EffectExtension to
 * the effect service entry and to a configuration that limits it to the filter photo, filter video
 * and burst modes, with its value kept under the persist type "persist_forever".
 */
package com.huawei.camera2.function.effect;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig service = new PluginConfig("com.huawei.camera2.function.effect.EffectService", "1.0.0");

        // The extension is handed this configuration, so the name, mode list, camera and entry
        // values set here decide where the function applies.
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("effect_extension")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.filtereffect.FilterEffectMode",
                        "com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode",
                        "com.huawei.camera2.mode.burst.BurstMode"})
                .persistType("persist_forever")
                .supportedCamera(3)
                .supportedEntryType(48);
        // The extension gets a null context here, and the function and its service config are
        // registered together in one call.
        register.registerFunction(new EffectExtension(null, functionConfiguration), service);
    }
}
