/*
 * Registers the AR 3D object functions when the built-in plugin starts. One photo service covers
 * three AR photo modes and one video service covers three AR video modes. Both are registered
 * under the same PluginConfig with the same persist type, attach rank 1 and entry type 48.
 */
package com.huawei.camera2.function.ar3dobjectservice;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.Log;

/**
 * AR 3D object bundle activator
 */
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        Log.begin("OSGI_NCAM_AR3DObject_Activator", "start");

        // Logs the class loader together with its identity hash in hex, to show which loader
        // loaded this plugin.
        Log.d("OSGI_NCAM_AR3DObject_Activator", "ar3dobject class loader: "
                + getClass().getClassLoader() + "@" + Integer.toHexString(getClass().getClassLoader().hashCode()));
        // This one PluginConfig is passed to both registerFunction calls below.
        PluginConfig pluginConfig1 = new PluginConfig("com.huawei.camera2.function.AR3DObjectServcie", "1.0.0");
        FunctionConfiguration configuration1 = FunctionConfiguration.newInstance()
                .name("ar_3dobject_photo_extension").persistType("persist_on_awhile")
                .specificSupportedMode(
                        new String[] {"com.huawei.camera2.mode.ar.AR3DObjectPhotoMode",
                                "com.huawei.camera2.mode.ar.ARCartoonPhotoMode",
                                "com.huawei.camera2.mode.ar.ARStarPhotoMode" })
                .attachRank(1).supportedEntryType(48);
        // The service is built with a null plugin context.
        register.registerFunction(new AR3DObjectPhotoService(null, configuration1), pluginConfig1);

        // The variable now points to a new configuration, so the object already passed to the
        // photo service is left unchanged.
        configuration1 = FunctionConfiguration.newInstance().name("ar_3dobject_video_extension")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[] {"com.huawei.camera2.mode.ar.AR3DObjectVideoMode",
                        "com.huawei.camera2.mode.ar.ARCartoonVideoMode",
                        "com.huawei.camera2.mode.ar.ARStarVideoMode" })
                .attachRank(1).supportedEntryType(48);
        // Same PluginConfig, but the function name and supported modes are the video ones.
        register.registerFunction(new AR3DObjectVideoService(null, configuration1), pluginConfig1);
    }
}
