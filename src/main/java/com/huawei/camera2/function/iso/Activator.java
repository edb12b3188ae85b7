/*
 * Plugin activator that, when the isFeaturePreservedInEmui6 check passes, registers two functions
 * under one ISO service plugin config. The first is the ISO setting extension, configured for
 * single-capture modes and camera 1. The second is a plain FunctionBase whose configuration lists
 * the modes that do not offer the ISO setting. When the check fails, start returns before
 * registering anything.
 */
package com.huawei.camera2.function.iso;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.EnumSet;

/**
 * Registers the ISO extension and a plain function for the modes without ISO.
 */
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        // ISOBaseExtension.isAvailable repeats this same check, so availability is refused there
        // as well when it fails.
        if(!CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            return;
        }
        // Both registrations below share this one config object.
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.iso.ISOService", "1.0.0");

        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance().name("iso_extension")
                .persistType("persist_on_awhile").supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE)).supportedCamera(
                        1);
        // The ISO extension receives a null context here; everything it needs from the
        // configuration comes from this builder chain.
        register.registerFunction(new ISOBaseExtension(null, functionConfiguration), config);

        // Modes that do not offer the ISO setting
        functionConfiguration = FunctionConfiguration.newInstance().name("without_iso_extension").specificSupportedMode(
                "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode",
                "com.huawei.camera2.mode.panorama3d.Panorama3DMode",
                "com.huawei.camera2.mode.artistfliter.ArtistFliterMode",
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode",
                "com.huawei.camera2.mode.ar.ARStarPhotoMode",
                "com.huawei.camera2.mode.ar.ARCartoonPhotoMode",
                "com.huawei.camera2.mode.underwater.UnderWaterMode",
                "com.huawei.camera2.mode.animoji.AnimojiPhotoMode",
                "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode"
                );
        // A bare FunctionBase adds no behaviour of its own, so only its configuration, naming the
        // modes above, sets it apart from the ISO extension.
        register.registerFunction(new FunctionBase(null, functionConfiguration), config);
    }

}
