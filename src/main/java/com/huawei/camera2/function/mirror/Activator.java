/*
 * Registers the mirror functions under one plugin group config, each bound to the modes and camera
 * value where it applies. Single and multi capture get a user-selectable MirrorExtension, and
 * voice photo and front panorama get one that shows its tip through the custom JPEG listener.
 * Watermark, filter, cosplay, background and AR modes get a disabled entry forced on, and single
 * capture on camera value 2 gets a disabled entry left off. 3D panorama gets a plain
 * never-persisted function, and live photo gets a variant that never shows the tip. Every function
 * is created with a null context.
 */
package com.huawei.camera2.function.mirror;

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
        // Every registration below shares this group config, so all mirror entries belong to one
        // plugin group.
        PluginConfig groupConfig = new PluginConfig("com.huawei.camera2.function.mute.MirrorService", "1.0.0");

        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .name("photo_mirror")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE))
                .supportedCamera(1);
        // Plain MirrorExtension: the tip is shown from the post-capture handler after a capture.
        register.registerFunction(new MirrorExtension(null, configuration), groupConfig);
        // Reuses the name photo_mirror for two modes listed by class name rather than by mode
        // type.
        configuration = FunctionConfiguration.newInstance()
                .name("photo_mirror")
                .specificSupportedMode(new String[] {
                                        "com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
                                        "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode"})
                .supportedCamera(1);
        // customPicture() makes the tip come from the custom JPEG listener instead of the
        // post-capture handler.
        register.registerFunction(new MirrorExtension(null, configuration).customPicture(), groupConfig);

        configuration = FunctionConfiguration.newInstance()
                .name("watermark_mirror")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.watermark.WaterMarkMode",
                        "com.huawei.camera2.mode.artistfliter.ArtistFliterMode",
                        "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                        "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                        "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                        "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", "com.huawei.camera2.mode.ar.ARStarPhotoMode",
                        "com.huawei.camera2.mode.ar.ARCartoonPhotoMode"})
                .supportedCamera(1);
        // forceOpen() makes the entry default to on, drops its remark and sets the capture mirror
        // parameter to 1 on attach, while the option stays disabled.
        register.registerFunction(new DisabledMirrorExtension(null, configuration).forceOpen(), groupConfig);
        configuration = FunctionConfiguration.newInstance()
                .name("disabled_mirror")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE))
                .supportedCamera(2);
        // Without forceOpen the disabled entry defaults to off and shows the disabled remark.
        register.registerFunction(new DisabledMirrorExtension(null, configuration), groupConfig);

        configuration = FunctionConfiguration.newInstance()
                .name("no_mirror")
                .specificSupportedMode(new String[] {"com.huawei.camera2.mode.panorama3d.Panorama3DMode"})
                .persistType("persist_never");
        // A bare FunctionBase with persist_never; nothing here sets a mirror parameter for this
        // mode.
        register.registerFunction(new FunctionBase(null, configuration), groupConfig);

        configuration = FunctionConfiguration.newInstance()
                .name("photo_mirror")
                .specificSupportedMode(new String[] {"com.huawei.camera2.mode.livephoto.LivePhotoMode"})
                .supportedCamera(1);
        // Live photo uses the variant whose tip check always reports the tip as shown.
        register.registerFunction(new FrontLivePhotoMirrorExtension(null, configuration), groupConfig);
    }
}
