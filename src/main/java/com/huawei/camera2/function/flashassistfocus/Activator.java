/*
 * Registers two flash assist focus functions under one plugin proxy. The first is the settings
 * toggle, limited to the pro photo mode class and to the given entry type and camera values. The
 * second is the reset function, bound to single, multi and video capture modes, which clears the
 * vendor assist-flash parameter when one of those modes attaches.
 */
package com.huawei.camera2.function.flashassistfocus;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {

        // Both registerFunction calls below pass this same PluginConfig, so both functions share
        // one service name and version.
        PluginConfig extensionProxy = new PluginConfig(
                "com.huawei.camera2.function.flashassistfocus.SolbeVikFocusService", "1.0.0");

        FunctionConfiguration extensionConfig = FunctionConfiguration.newInstance()
                .name("flashassistfocus_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.prophoto.ProPhotoMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        // A null context is passed to the constructor.
        SolbeVikFocusExtension extension = new SolbeVikFocusExtension(null, extensionConfig);
        register.registerFunction(extension, extensionProxy);
        // Reassigning the variable creates a new configuration object. The first extension keeps
        // the object it was built with, under the same name but with a different mode scope.
        extensionConfig = FunctionConfiguration.newInstance().name("flashassistfocus_extension")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE));
        ResetSolbeVikFocusExtension resetExtension = new ResetSolbeVikFocusExtension(null, extensionConfig);
        register.registerFunction(resetExtension, extensionProxy);
    }
}
