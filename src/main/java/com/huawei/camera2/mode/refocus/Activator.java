/*
 * Registers the refocus photo mode with the built-in plugin register when the plugin starts,
 * unless the lite configuration check is true.
 */
package com.huawei.camera2.mode.refocus;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

public class Activator implements BuiltinPluginActivator {
    private static final String TAG = "RefocusActivator";

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // On a lite configuration, start returns early, so the mode is never registered there.
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }
        PluginConfig configuration = new PluginConfig("com.huawei.camera2.mode.refocus.RefocusMode", "1.0.0");
        register.registerMode(new RefocusMode(null), configuration);
    }
}
