/*
 * Registers the watermark photo mode with the plugin registry under version 1.0.0, but only when
 * the platform is not MTK and both the watermark library and the customization report watermark
 * support.
 */
package com.huawei.camera2.mode.watermark;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.watermark.WatermarkDelegate;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(final BuiltinPluginRegister register) {
        if (!Util.isMtkPlatform() && WatermarkDelegate.isWatermarkSupport() && CustUtil.isWatermarkSupported()) {
            PluginConfig pluginConfig = new PluginConfig(WaterMarkMode.class.getName(), "1.0.0");
            // The mode is constructed with a null context.
            register.registerMode(new WaterMarkMode(null), pluginConfig);
        }
    }
}
