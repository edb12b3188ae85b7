/*
 * Registers the thumbnail view extension with the built-in plugin register when the plugin starts.
 * The start method builds the service config and a function configuration covering the single,
 * video and multi capture mode types. It then creates the extension, gives it a new
 * UpdateLastThumbnailTask, and registers the two together.
 */
package com.huawei.camera2.function.thumbnail;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

/**
 * Function/Extension registration configuration.
 *
 */
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(@NonNull BuiltinPluginRegister builtinPluginRegister) {

        PluginConfig builtinPluginConfig = new PluginConfig("com.huawei.camera2.function.thumbnail.ThumbnailViewService", "1.0.0");
        // Each start call creates its own task, so each registered extension gets a separate
        // cached-thumbnail field.
        UpdateLastThumbnailTask updateLastThumbnailTask = new UpdateLastThumbnailTask();
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .setName("thumbnail_view_extension")
                .alwaysAttach(false)
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE, ModeType.MULTI_CAPTURE))
                .setSupportedEntryType(48);
        ThumbnailViewExtension thumbnailViewExtension = new ThumbnailViewExtension(configuration);
        // The task is set before registration, so the extension already holds it when the register
        // receives it.
        thumbnailViewExtension.setLastThumbnailTask(updateLastThumbnailTask);
        builtinPluginRegister.registerFunction(thumbnailViewExtension, builtinPluginConfig);
    }
}
