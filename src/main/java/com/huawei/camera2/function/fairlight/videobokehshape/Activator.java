/*
 * Registers the video bokeh shape function three times under the name "video_bokeh_shape", with
 * one shared service config and a fresh configuration for each registration. Camera value 2 covers
 * BeautyMode and PortraitMovieMode, camera value 1 also adds SmartBeautyMode, and a separate
 * camera-2 registration covers SmartBeautyMode alone.
 */
package com.huawei.camera2.function.fairlight.videobokehshape;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig service = new PluginConfig("com.huawei.camera2.function.fairlight.videobokehshape.VideoBokehShapeService", "1.0.0");
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("video_bokeh_shape")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.beauty.BeautyMode",
                        "com.huawei.camera2.mode.beauty.PortraitMovieMode"
                })
                .supportedEntryType(48)
                .supportedCamera(2);
        register.registerFunction(new VideoBokehShapeExtension(null, functionConfiguration), service);

        // Unlike the camera-2 entry above, this list includes SmartBeautyMode, so camera value 1
        // gets all three beauty modes in one registration.
        functionConfiguration = FunctionConfiguration.newInstance()
                .name("video_bokeh_shape")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.beauty.BeautyMode",
                        "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                        "com.huawei.camera2.mode.beauty.PortraitMovieMode"})
                .supportedEntryType(48)
                .supportedCamera(1);
        register.registerFunction(new VideoBokehShapeExtension(null, functionConfiguration), service);

        // With this entry, camera value 2 ends up covering the same three modes as camera value 1,
        // only split across two registrations.
        functionConfiguration = FunctionConfiguration.newInstance()
                .name("video_bokeh_shape")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.beauty.SmartBeautyMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        register.registerFunction(new VideoBokehShapeExtension(null, functionConfiguration), service);
    }
}
