/*
 * Registers the monochrome photo mode with the plugin register and, when mono video is supported,
 * its video counterpart too; when the lite configuration check is true, neither is registered.
 */
package com.huawei.camera2.mode.whiteblack;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // skip registering the modes on EMUI Lite
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }

        // Each mode is built with a null context and paired with a config holding its mode name
        // and the version "1.0.0".
        register.registerMode(new WhiteBlackMode(null), new PluginConfig(WhiteBlackMode.WHITE_BLACK_MODE_NAME, "1.0.0"));

        if (CameraUtil.isMonoVideoSupport()) {
            register.registerMode(new WhiteBlackVideoMode(null),
                    new PluginConfig(WhiteBlackVideoMode.WHITE_BLACK_VIDEO_MODE_NAME, "1.0.0"));
        }
    }
}
