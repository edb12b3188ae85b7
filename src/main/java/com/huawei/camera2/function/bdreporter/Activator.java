/*
 * Registers one reporter function with the plugin register. It pairs a ReporterExtension for the
 * single, multi and video capture modes with the service class named in its PluginConfig.
 */
package com.huawei.camera2.function.bdreporter;

import app.reporter.ReporterExtension;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

/**
 * Registers the bd reporter extension.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // The service is named by its fully qualified class name string plus a version.
        PluginConfig bdReporterService =
                new PluginConfig("com.huawei.camera2.function.bdreporter.BdReporterService", "1.0.0");
        // The configuration's name and persist type are passed as plain strings.
        ReporterExtension tpeExtension = new ReporterExtension(FunctionConfiguration.newInstance()
                .setName("bdreporter_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE,
                        ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never"));
        register.registerFunction(tpeExtension, bdReporterService);
    }
}
