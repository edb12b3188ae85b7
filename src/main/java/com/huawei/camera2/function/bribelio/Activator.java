/*
 * Registers up to six "bribelio_extension" function entries under a single plugin configuration,
 * but only when CustomConfigurationUtil.isFeaturePreservedInEmui6() returns true. The entries
 * differ in camera value, in the modes they cover (capture mode types or named mode classes), in
 * persist type, and in whether the instance is a BribeLioExtension, which builds the adjustment
 * sliders, or a plain FunctionBase. Each entry gets its own FunctionConfiguration, and all of them
 * share one PluginConfig.
 */
package com.huawei.camera2.function.bribelio;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.EnumSet;

/**
 * Camera activator.
 */
public class Activator implements BuiltinPluginActivator {

    /**
     * The method repeats near-identical builder blocks, so the FindBugs duplicate-branches warning
     * is suppressed for it.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DB_DUPLICATE_BRANCHES")
    @Override
    public void start(BuiltinPluginRegister register) {
        // When the check fails the method returns early and none of the entries are registered.
        if (!CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            return;
        }
        // One PluginConfig is built once and passed to every registerFunction call below.
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.bribelio.BribeLioService", "1.0.0");
        FunctionConfiguration functionConfiguration;
        // Registered once per camera (2, then 1) with the full BribeLioExtension for the single
        // and multi capture mode types; "persist_on_awhile" controls how long the persisted slider
        // values are kept.
        functionConfiguration = FunctionConfiguration.newInstance()
                                        .name("bribelio_extension")
                                        .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE))
                                        .persistType("persist_on_awhile")
                                        .supportedCamera(2);
        // The bundle context is null for every instance registered here.
        FunctionBase functionBase = new BribeLioExtension(null, functionConfiguration);
        register.registerFunction(functionBase, pluginConfig);

        functionConfiguration = FunctionConfiguration.newInstance()
                                        .name("bribelio_extension")
                                        .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE))
                                        .persistType("persist_on_awhile")
                                        .supportedCamera(1);
        functionBase = new BribeLioExtension(null, functionConfiguration);
        register.registerFunction(functionBase, pluginConfig);

        // These named modes get a plain FunctionBase with "persist_never", so no slider menu from
        // BribeLioExtension is built for them and no value is kept.
        functionConfiguration = FunctionConfiguration.newInstance()
                                         .name("bribelio_extension")
                                         .specificSupportedMode(new String[]{"com.huawei.camera2.mode.hdr.HDRMode",
                                                                             "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                                                                             "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                                                                             "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                                           "com.huawei.camera2.mode.d3d.D3dMode"
                                                                               })
                                        .persistType("persist_never")
                                        .supportedCamera(2);
        functionBase = new FunctionBase(null, functionConfiguration);
        register.registerFunction(functionBase, pluginConfig);
        // The named front panorama mode uses camera value 1, in the same way the entry above
        // covers its modes for camera value 2.
        functionConfiguration = FunctionConfiguration.newInstance()
                .name("bribelio_extension")
                .specificSupportedMode(new String[] {"com.huawei.camera2.mode.panorama.front.FrontPanoramaMode"})
                .persistType("persist_never")
                .supportedCamera(1);
        functionBase = new FunctionBase(null, functionConfiguration);
        register.registerFunction(functionBase, pluginConfig);
        // Food mode on camera value 2 gets the full extension, with values kept under
        // "persist_on_awhile" like the capture-mode entries.
        functionConfiguration = FunctionConfiguration.newInstance()
                                        .name("bribelio_extension")
                                        .specificSupportedMode(new String[] {"com.huawei.camera2.mode.food.FoodMode"})
                                        .persistType("persist_on_awhile")
                                        .supportedCamera(2);
        functionBase = new BribeLioExtension(null, functionConfiguration);
        register.registerFunction(functionBase, pluginConfig);
        // This entry never calls supportedCamera, so its configuration keeps whatever camera value
        // newInstance() starts with.
        functionConfiguration = FunctionConfiguration.newInstance()
                                        .name("bribelio_extension")
                                        .specificSupportedMode(new String[]{"com.huawei.camera2.mode.panorama3d.Panorama3DMode",
                                                                            "com.huawei.camera2.mode.artistfliter.ArtistFliterMode",
                                                                            "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                                                                            "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                                                                            "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                                                                            "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode",
                                                                            "com.huawei.camera2.mode.ar.ARStarPhotoMode",
                                                                            "com.huawei.camera2.mode.ar.ARCartoonPhotoMode"
                                         })
                                        .persistType("persist_never");
        functionBase = new FunctionBase(null, functionConfiguration);
        register.registerFunction(functionBase, pluginConfig);

    }

}
