/*
 * Registers built-in AR modes with the plugin register when start is called. For each of three
 * configuration flags (cartoon, 3D object, star), it builds a photo mode and a video mode without
 * a Context and registers each with a PluginConfig carrying the mode's name. The flags are checked
 * separately, so any combination of pairs can be registered. Within each pair, the photo mode is
 * registered before the video mode.
 */
package com.huawei.camera2.mode.ar3dobjectmode;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class Activator implements BuiltinPluginActivator {
    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BuiltinPluginRegister register) {
        Log.d("GestureActivator", "Start");
        if (CustomConfigurationUtil.isARCartoonModeEnabled()) {
            // Register AR cartoon photo mode.
            PluginConfig photoConfig = new PluginConfig(
                    "com.huawei.camera2.mode.ar.ARCartoonPhotoMode", "1.0.0");
            // The name in each PluginConfig must match the modeName string the mode sets in init;
            // for the star pair shown here they are equal.
            register.registerMode(new ARCartoonPhotoMode(null), photoConfig);
            // Register AR cartoon video mode.
            PluginConfig videoConfig = new PluginConfig(
                    "com.huawei.camera2.mode.ar.ARCartoonVideoMode", "1.0.0");
            register.registerMode(new ARCartoonVideoMode(null), videoConfig);
        }

        if (CustomConfigurationUtil.isARObjectModeEnabled()) {
            // Only the 3D object branch emits this Log.end marker.
            Log.end("OSGI_NCAM_AR3DObject_Activator", "start");
            // Register AR object photo mode.
            PluginConfig photoConfig = new PluginConfig(
                    "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", "1.0.0");
            register.registerMode(new AR3DObjectPhotoMode(null), photoConfig);
            // Register AR object video mode.
            PluginConfig videoConfig = new PluginConfig(
                    "com.huawei.camera2.mode.ar.AR3DObjectVideoMode", "1.0.0");
            register.registerMode(new AR3DObjectVideoMode(null), videoConfig);
        }

        if (CustomConfigurationUtil.isARStarPhotoEnabled()) {
            // Register AR star photo mode.
            PluginConfig photoConfig = new PluginConfig(
                    "com.huawei.camera2.mode.ar.ARStarPhotoMode", "1.0.0");
            // The star photo and video modes name each other through switchPhotoVideoMode, so this
            // branch always registers them together.
            register.registerMode(new ARStarPhotoMode(null), photoConfig);
            // Register AR star video mode.
            PluginConfig videoConfig = new PluginConfig(
                    "com.huawei.camera2.mode.ar.ARStarVideoMode", "1.0.0");
            register.registerMode(new ARStarVideoMode(null), videoConfig);
        }
    }
}
