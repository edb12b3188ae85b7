/*
 * Picks one of two implementations for the super camera mode from two device capability checks,
 * registers it under a single plugin config, then registers the front mode. A lite configuration
 * returns before any registration.
 */
package com.huawei.camera2.mode.supercamera;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Util;

/**
 * To register modes into the mode framework.
 *
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }
        // This is declared as SuperCameraMode so that either branch's instance can go through the
        // same registration call below.
        SuperCameraMode abstractMode;
        PluginConfig mode;
        // SlowShutterCaptureMode stands in for SuperCameraMode only on algo arch 2 devices without
        // zalnoria V2 support.
        if (Util.isAlgoArch2() && !CameraUtil.isSupportsAvailbaleZalnoriaV2()) {
            // Both branches build an identical config, so the framework sees the same class name
            // and version whichever implementation is chosen.
            mode = new PluginConfig("com.huawei.camera2.mode.supercamera.SuperCameraMode", "1.0.0");
            abstractMode = new SlowShutterCaptureMode();
        } else {
            mode = new PluginConfig("com.huawei.camera2.mode.supercamera.SuperCameraMode", "1.0.0");
            abstractMode = new SuperCameraMode(null);
        }

        register.registerMode(abstractMode, mode);
        // The front mode is registered outside the branch, so it is added on every non-lite
        // configuration.
        PluginConfig frontMode = new PluginConfig("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode", "1.0.0");
        register.registerMode(new FrontZalnoRiaMode(), frontMode);
    }
}
