/*
 * Registers the document recognition mode with the built-in plugin register at startup, but only
 * when the product is not a fold display one and document recognition is reported as supported.
 */
package com.huawei.camera2.mode.documentrecognition;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        if (!CustomConfigurationUtil.isFoldDispProduct() && CustomConfigurationUtil.isDocRecogSupported()) {
            PluginConfig config = new PluginConfig(DocumentRecognitionMode.class.getName(), "1.0.0");
            register.registerMode(new DocumentRecognitionMode(null), config);
        }
    }
}
