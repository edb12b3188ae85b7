/*
 * Registers MoreMode under a config named after a download mode class. That name must match the
 * modeName that MoreMode sets in init.
 */
package com.huawei.camera2.mode.more;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister admin) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.mode.more.DownloadMode", "1.0.1");
        admin.registerMode(new MoreMode(null), config);
    }
}
