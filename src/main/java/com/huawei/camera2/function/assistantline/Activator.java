/*
 * Registers the assistant-line functions with the plugin register when the plugin starts, all
 * sharing one PluginConfig. Two full assistant-line extensions cover single and multi capture
 * modes and differ only in their entry type. A grid-only extension is bound to the document
 * recognition mode alone. Two plain FunctionBase entries named "no_assistant_line", with persist
 * type "persist_never", are bound to explicit lists of other modes.
 */
package com.huawei.camera2.function.assistantline;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;

import java.util.EnumSet;

/**
 * Plugin activator implementation
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.assistantline.AssistantLineService",
                "1.0.0");
        // This registration and the next are identical except for supportedEntryType, 48 here and
        // 15 below, so the same extension type is registered once per entry type.
        FunctionConfiguration configuration = FunctionConfiguration.newInstance().name("assistant_line_extension")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE)).supportedCamera(2)
                .supportedEntryType(48);
        register.registerFunction(new AssistantLineExtension(null, configuration), pluginConfig);
        configuration = FunctionConfiguration.newInstance().name("assistant_line_extension")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE)).supportedCamera(2)
                .supportedEntryType(15);
        register.registerFunction(new AssistantLineExtension(null, configuration), pluginConfig);
        // The grid-only variant is scoped by specificSupportedMode to one mode class rather than
        // by mode types.
        configuration = FunctionConfiguration.newInstance().name("assistant_line_only_grid_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode"})
                .supportedCamera(2).supportedEntryType(48);
        register.registerFunction(new AssistantLineOnlyGridExtension(null, configuration), pluginConfig);
        // A bare FunctionBase supplies no view or menu of its own, so this entry only registers
        // the "no_assistant_line" name for the listed modes.
        configuration = FunctionConfiguration.newInstance().name("no_assistant_line").persistType("persist_never")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.panorama.back.BackPanoramaMode", "com.huawei.camera2.mode.d3d.D3dMode", "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                        "com.huawei.camera2.mode.argesture.ARGesturePhotoMode", "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", "com.huawei.camera2.mode.ar.ARStarPhotoMode", "com.huawei.camera2.mode.underwater.UnderWaterMode",
                        "com.huawei.camera2.mode.ar.ARCartoonPhotoMode", "com.huawei.camera2.mode.animoji.AnimojiPhotoMode", "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode"});
        register.registerFunction(new FunctionBase(null, configuration), pluginConfig);
        // A second registration under the same name extends the same setup to two more modes.
        configuration = FunctionConfiguration.newInstance().name("no_assistant_line").persistType("persist_never")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.panorama3d.Panorama3DMode", "com.huawei.camera2.mode.artistfliter.ArtistFliterMode"});
        register.registerFunction(new FunctionBase(null, configuration), pluginConfig);
    }
}
