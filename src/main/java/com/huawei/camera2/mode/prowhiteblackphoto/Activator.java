/*
 * Registers the monochrome pro photo mode when the built-in plugin starts, passing one
 * DalleDexPhotoMode made with a null context and a config keyed by its full class name at version
 * 1.0.0.
 */
package com.huawei.camera2.mode.prowhiteblackphoto;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

public class Activator implements BuiltinPluginActivator  {

    @Override
    public void start(BuiltinPluginRegister context) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.mode.prowhiteblackphoto.DalleDexPhotoMode", "1.0.0");
        DalleDexPhotoMode dalleDexMode = new DalleDexPhotoMode(null);
        context.registerMode(dalleDexMode, config);
    }

}
