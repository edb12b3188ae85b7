/*
 * Registers up to four smile-capture functions under one shared plugin config, all named
 * "smile_capture_extension" and persisted with "persist_on_awhile". For camera values 2 and 1, it
 * asks CameraUtil which modes support smile capture and registers an entry-type-48 function only
 * when that list is not empty. It then registers an entry-type-15 function for each camera value
 * with a fixed mode list. The list for camera 2 includes WhiteBlackMode; the list for camera 1
 * does not.
 */
package com.huawei.camera2.function.smilecapture;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;

/**
 * Auto capture when detecting smile.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister context) {
        // facing is reassigned before each block, and that value selects both the mode query and
        // supportedCamera.
        int facing;
        String pluginName = "com.huawei.camera2.function.smilecapture.SmileCaptureService";
        String pluginVersion = "1.0.0";
        PluginConfig pluginConfig = new PluginConfig(pluginName, pluginVersion);

        facing = 2;
        String [] backSupportModes = CameraUtil.getModesSupportSmileCapture(facing);
        // When the query yields no modes, this camera gets no entry-type-48 registration.
        if (!CollectionUtil.isEmptyCollection(backSupportModes)) {
            FunctionConfiguration extConfig = FunctionConfiguration.newInstance()
                    .name("smile_capture_extension")
                    .specificSupportedMode(backSupportModes)
                    .supportedEntryType(48)
                    .supportedCamera(facing)
                    .persistType("persist_on_awhile");

            // Each registration gets its own extension instance with a null context, while all of
            // them share pluginConfig.
            SmileCaptureExtension smileCaptureExtension = new SmileCaptureExtension(null, extConfig);
            context.registerFunction(smileCaptureExtension, pluginConfig);
        }

        facing = 1;
        String [] frontSupportModes = CameraUtil.getModesSupportSmileCapture(facing);
        if (!CollectionUtil.isEmptyCollection(frontSupportModes)) {
            FunctionConfiguration extConfig = FunctionConfiguration.newInstance()
                    .name("smile_capture_extension")
                    .specificSupportedMode(frontSupportModes)
                    .supportedEntryType(48)
                    .supportedCamera(facing)
                    .persistType("persist_on_awhile");

            SmileCaptureExtension smileCaptureExtension = new SmileCaptureExtension(null, extConfig);
            context.registerFunction(smileCaptureExtension, pluginConfig);
        }

        // The fixed lists are registered whatever the queries returned, so one camera can end up
        // with two registrations that differ in entry type and modes.
        facing = 2;
        FunctionConfiguration extConfig = FunctionConfiguration.newInstance()
                .name("smile_capture_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode",
                    "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                    "com.huawei.camera2.mode.whiteblack.WhiteBlackMode"})
                .supportedEntryType(15)
                .supportedCamera(facing)
                .persistType("persist_on_awhile");

        SmileCaptureExtension smileCaptureExtension = new SmileCaptureExtension(null, extConfig);
        context.registerFunction(smileCaptureExtension, pluginConfig);

        facing = 1;
        // Same as the block above, with camera value 1 and a list that omits WhiteBlackMode.
        extConfig = FunctionConfiguration.newInstance()
                .name("smile_capture_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode",
                    "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode"})
                .supportedEntryType(15)
                .supportedCamera(facing)
                .persistType("persist_on_awhile");

        smileCaptureExtension = new SmileCaptureExtension(null, extConfig);
        context.registerFunction(smileCaptureExtension, pluginConfig);
    }
}
