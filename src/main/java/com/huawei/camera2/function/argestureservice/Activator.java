/*
 * Registers the gesture AR photo and video functions with the built-in plugin register when the
 * custom configuration enables the gesture mode; otherwise start logs a warning and registers
 * nothing. The two functions share one plugin config and differ only in name and supported mode.
 */
package com.huawei.camera2.function.argestureservice;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class Activator implements BuiltinPluginActivator {
    private static final String TAG = "OSGI_NCAM_ARGesture_Activator";

    @Override
    public void start(BuiltinPluginRegister ctx) {
        Log.begin(TAG, "start");
        // Logs the class loader and its hash so the loader of this plugin can be told apart in
        // logs.
        Log.d(TAG, "argesture class loader: " + getClass().getClassLoader() + "@" + Integer.toHexString(getClass().getClassLoader().hashCode()));
        if(!CustomConfigurationUtil.isARGestureModeEnabled()){
            Log.w(TAG, "ARGesture.isARGestureModeEnabled is false");
            Log.end(TAG, "start");
            return;
        }

        // One plugin config is shared by both registrations.
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.ARGestureServcie","1.0.0");

        // Photo function: limited to the photo mode class, with attach rank 1 and entry type 48,
        // and created with a null context.
        FunctionConfiguration argesturePhotoConfig = FunctionConfiguration.newInstance()
                .name("argesture_photo_extension")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.argesture.ARGesturePhotoMode"})
                .attachRank(1)
                .supportedEntryType(48);
        ARGesturePhotoService argesturePhotoService = new ARGesturePhotoService(null, argesturePhotoConfig);
        ctx.registerFunction(argesturePhotoService, pluginConfig);

        // Video counterpart of the photo configuration, limited to the video mode class.
        FunctionConfiguration argestureVideoConfig = FunctionConfiguration.newInstance()
                .name("argesture_video_extension")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.argesture.ARGestureVideoMode"})
                .attachRank(1)
                .supportedEntryType(48);
        ARGestureVideoService argestureVideoService = new ARGestureVideoService(null, argestureVideoConfig);
        ctx.registerFunction(argestureVideoService, pluginConfig);

    }
}
