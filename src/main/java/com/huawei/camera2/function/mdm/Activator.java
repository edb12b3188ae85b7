/*
 * Registers a built-in camera function named "mdm_extension" that applies only to the modes
 * MdmUtil reports as having video recording disabled. start turns that mode list into an array,
 * builds the function configuration from it and passes an MdmFunction wrapping it, along with a
 * plugin config, to the register.
 */
package com.huawei.camera2.function.mdm;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.MdmUtil;

import java.util.ArrayList;

import app.mdm.MdmFunction;

public class Activator implements BuiltinPluginActivator
{
    @Override // com.huawei.camera2.api.builtin.BuiltinPluginActivator
    public void start(@NonNull BuiltinPluginRegister register)
    {
        ArrayList<String> videoRecordingDisableModeList = MdmUtil.getVideoRecordingDisableModeList();
        // The array is sized to the list length, so an empty list gives an empty mode array.
        String[] specificSupportedModes = videoRecordingDisableModeList.toArray(new String[videoRecordingDisableModeList.size()]);
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.mdmvideo.MdmService", "1.0.0");
        FunctionConfiguration builderNewInstance = FunctionConfiguration.newInstance()
                .setName("mdm_extension")
                .setSpecificSupportedMode(specificSupportedModes);
        // Registration pairs the function with the plugin config built above.
        register.registerFunction(new MdmFunction(builderNewInstance), pluginConfig);
    }
}
