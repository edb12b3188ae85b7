/*
 * Registers two storage location functions with the builtin plugin register, both under the same
 * function name and the same service descriptor. The first covers single, multi and video capture
 * modes and keeps its option. The second is bound only to the document recognition mode and passes
 * true as the no-option flag. Both share one StoragePrivateToastInfo, so its shown flag is common
 * to the two instances.
 */
package com.huawei.camera2.function.storagelocation;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

/**
 * Registers the storage location functions when the builtin plugin starts.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(final BuiltinPluginRegister builtinPluginRegister) {
        // Both registrations below reuse this one service descriptor.
        PluginConfig service = new PluginConfig("com.huawei.camera2.function.storagelocation.StorageLocationService", "1.0.0");
        StoragePrivateToastInfo storagePrivateToastInfo = new StoragePrivateToastInfo();
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .name("storage_location_extension")
                .alwaysAttach(false)
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE,
                        ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE));

        // The bundle context is null here, and false keeps the storage location option for these
        // capture modes.
        StorageLocationExtension storageLocationExtension = new StorageLocationExtension(null, configuration, false,
                storagePrivateToastInfo);
        builtinPluginRegister.registerFunction(storageLocationExtension, service);

        configuration = FunctionConfiguration.newInstance()
                .name("storage_location_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode"});

        // Passing true makes hasPhysicalSdcard return false for this instance, so its option is
        // never made visible.
        storageLocationExtension = new StorageLocationExtension(null, configuration, true,
                storagePrivateToastInfo);
        builtinPluginRegister.registerFunction(storageLocationExtension, service);
    }
}
