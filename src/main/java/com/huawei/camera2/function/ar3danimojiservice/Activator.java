/*
 * Registers the AR 3D Animoji video and GIF functions with the built-in plugin register when the
 * Animoji mode is enabled in custom configuration; otherwise it logs and returns with nothing
 * registered. Both functions are created with a null context, share one PluginConfig, and are each
 * limited to their own mode with attach rank 1 and entry type 48.
 */
package com.huawei.camera2.function.ar3danimojiservice;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class Activator implements BuiltinPluginActivator {
    private static final String TAG = "OSGI_NCAM_AR3DAnimoji_Activator";

    @Override
    public void start(BuiltinPluginRegister register) {
        Log.begin(TAG, "start");
        ClassLoader loader = getClass().getClassLoader();
        // Logs the loader together with its hash code in hex.
        Log.d(TAG, "3DAnimoji class loader: " + loader + "@" + Integer.toHexString(loader.hashCode()));
        if (!CustomConfigurationUtil.isAR3DAnimojiModeEnabled()) {
            Log.w(TAG, "3DAnimoji.isAR3DAnimojiModeEnabled is false");
            Log.end(TAG, "start");
            return;
        }
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.AR3DAnimojiServcie", "1.0.0");
        FunctionConfiguration configurationVideo = FunctionConfiguration.newInstance()
                .name("ar_3danimoji_video_extension")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode"})
                .attachRank(1)
                .supportedEntryType(48);
        // The GIF function below is registered with this same config object.
        register.registerFunction(new AR3DAnimojiVideoService(null, configurationVideo), config);

        FunctionConfiguration configurationGif = FunctionConfiguration.newInstance()
                .name("ar_3danimoji_gif_extension")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.ar.AR3DAnimojiGifMode"})
                .attachRank(1)
                .supportedEntryType(48);
        register.registerFunction(new AR3DAnimojiGifService(null, configurationGif), config);
    }
}
