/*
 * Registers two location functions with the builtin plugin registry, both under the same plugin
 * config and the same function name, "location_extension", and neither always attached. The first
 * is a plain FunctionBase bound to three mode classes named one by one. The second is a
 * LocationExtension bound by mode type to single-capture, multi-capture and video-capture modes.
 */
package com.huawei.camera2.function.location;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;

import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister registry) {
        PluginConfig config = new PluginConfig(
                "com.huawei.camera2.function.location.LocationService",
                "1.0.0");

        // This first configuration picks modes by fully qualified mode class name instead of by
        // mode type.
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("location_extension")
                .alwaysAttach(false)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode",
                        "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode",
                        "com.huawei.camera2.mode.animoji.AnimojiGIFMode"});
        registry.registerFunction(new FunctionBase(null, functionConfiguration), config);

        // Reassigning the local only rebinds the variable, so the configuration already passed to
        // registerFunction above is not changed by this line.
        functionConfiguration = FunctionConfiguration.newInstance()
                .name("location_extension")
                .alwaysAttach(false)
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE,
                        ModeType.VIDEO_CAPTURE));
        registry.registerFunction(new LocationExtension(null, functionConfiguration), config);
    }
}
