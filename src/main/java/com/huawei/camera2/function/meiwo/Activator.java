/*
 * Registers the meiwo_extension function when built-in plugins start. It builds a plugin config
 * and a function configuration that limits the function to three beauty mode classes and sets a
 * forever persist type. A MeiwoExtension is registered only when the current user is the device
 * owner; otherwise nothing is registered.
 */
package com.huawei.camera2.function.meiwo;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.UserManagerUtil;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {

        PluginConfig config = new PluginConfig("com.huawei.camera2.function.meiwo.MeiwoService", "1.0.0");

        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance().name("meiwo_extension")
                                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.BeautyMode","com.huawei.camera2.mode.beauty.SmartBeautyMode", "com.huawei.camera2.mode.smartcapturebeauty.NorraToBeautyMode" })
                                .persistType("persist_forever");

        if (UserManagerUtil.isDeviceOwner()) {
            register.registerFunction(new MeiwoExtension(null,  functionConfiguration), config);
        }
    }
}
