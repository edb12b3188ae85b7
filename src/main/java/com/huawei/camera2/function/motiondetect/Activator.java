/*
 * Registers MotionDetectExtension as a built-in function unless a platform check rejects it. The
 * extension is limited to photo, video, pro photo and pro video modes and uses the persist type
 * persist_forever.
 */
package com.huawei.camera2.function.motiondetect;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.Util;

import app.motiondetect.MotionDetectExtension;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // When Util.isAlgoArch1() returns true, the method returns before building any
        // configuration, so nothing is registered.
        if (Util.isAlgoArch1()) {
            return;
        }
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.motiondetect.MotionDetectService",
                "1.0.0");

        // The supported camera value 2 and the four listed mode class names restrict where the
        // function is offered.
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .setName("motion_detection_extension")
                .setPersistType("persist_forever")
                .setSupportedCamera(2)
                .setSpecificSupportedMode(new String[] {
                    "com.huawei.camera2.mode.photo.PhotoMode",
                    "com.huawei.camera2.mode.video.VideoMode",
                    "com.huawei.camera2.mode.prophoto.ProPhotoMode",
                    "com.huawei.camera2.mode.provideo.ProVideoMode"});
        register.registerFunction(new MotionDetectExtension(functionConfiguration), pluginConfig);
    }
}
