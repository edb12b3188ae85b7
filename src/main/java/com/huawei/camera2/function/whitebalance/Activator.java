/*
 * Registers two functions under one plugin config. The first is the white-balance setting for
 * single-capture modes. The second is a bare FunctionBase whose configuration names specific
 * modes.
 */
package com.huawei.camera2.function.whitebalance;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;

import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.iso.WhiteBalanceService", "1.0.0");

        // The white-balance function applies to SINGLE_CAPTURE mode types and supportedCamera(1).
        // Its persistType is "persist_on_awhile".
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("white_balance_extension")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE))
                .persistType("persist_on_awhile")
                .supportedCamera(1);

        register.registerFunction(new WhiteBalanceBaseExtension(null, functionConfiguration), pluginConfig);

        // Register the function invisible in some modes
        functionConfiguration = FunctionConfiguration.newInstance()
                .name("without_white_balance_extension")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode",
                        "com.huawei.camera2.mode.panorama3d.Panorama3DMode"
                        , "com.huawei.camera2.mode.artistfliter.ArtistFliterMode"
                        , "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode"
                        , "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode"
                        , "com.huawei.camera2.mode.argesture.ARGesturePhotoMode"
                        , "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode"
                        , "com.huawei.camera2.mode.ar.ARStarPhotoMode"
                        , "com.huawei.camera2.mode.ar.ARCartoonPhotoMode"
                });

        // A plain FunctionBase with no overrides: its behaviour comes from the base class and this
        // configuration.
        register.registerFunction(new FunctionBase(null, functionConfiguration), pluginConfig);
    }
}
