/*
 * Registers the target tracking functions with the plugin register, unless the back camera reports
 * support for a separate tracking feature, in which case nothing is registered. Five function
 * configurations are built in turn, all sharing one PluginConfig and camera value 2. Three use the
 * photo name and two the video name, and each names its own list of mode classes and an entry type
 * of 48 or 15. Four are wrapped in TargetTrackingNormalExtension; the last, covering further
 * photo-style modes, is wrapped in TargetTrackingConflictExtension, which switches both names off
 * when attached. Every extension is created with a null context.
 */
package com.huawei.camera2.function.targettracking;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        // Don't activate target tracking function (for photo and video), when 4D tracking is supported on current back camera.
        Byte supmernMotionDetectMode = CameraUtil.getBackCameraCharacteristics().get(CameraCharacteristicsEx.HUAWEI_4D_TRACKING_SUPPORT);
        // Only a non-null value of exactly 1 skips registration; a missing key (null) or any other
        // byte lets all five registrations below go ahead.
        if (supmernMotionDetectMode != null && supmernMotionDetectMode.byteValue() == 1) {
            Log.i("TargetTrackingExtension", "Activator.start ignored, 4d tracking is supported");
            return;
        }
        // A single PluginConfig instance is passed to all five registerFunction calls, so each
        // function is tied to the same service class name and version string.
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.targettracking.TargetTrackingService", "1.0.0");

        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance()
                .name("target_tracking_extension_photo")
                .persistType("persist_on_awhile")

                .supportedCamera(2)
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.prophoto.ProPhotoMode",
                        "com.huawei.camera2.mode.hdr.HdrMode",
                        "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
                        "com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
                        "com.huawei.camera2.mode.livephoto.LivePhotoMode"
                })
                .supportedEntryType(48);
        register.registerFunction(new TargetTrackingNormalExtension(null,functionConfig), config);

        // functionConfig is reassigned rather than modified, because the previous builder was
        // already handed to its extension. This one reuses the photo name but lists only PhotoMode
        // with entry type 15, whereas the first listed six modes with 48.
        functionConfig = FunctionConfiguration.newInstance()
                .name("target_tracking_extension_photo")
                .persistType("persist_on_awhile")

                .supportedCamera(2)
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.photo.PhotoMode"
                })
                .supportedEntryType(15);
        register.registerFunction(new TargetTrackingNormalExtension(null,functionConfig), config);

        functionConfig = FunctionConfiguration.newInstance()
                .name("target_tracking_extension_video")
                .persistType("persist_on_awhile")
                .supportedCamera(2)
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.video.VideoMode",
                        "com.huawei.camera2.mode.provideo.ProVideoMode",
                        "com.huawei.camera2.mode.nortarel.NortaRelMode"
                })
                .supportedEntryType(48);
        register.registerFunction(new TargetTrackingNormalExtension(null,functionConfig), config);

        // Same video name again, now for entry type 15; ProVideoMode from the previous list is
        // left out here.
        functionConfig = FunctionConfiguration.newInstance()
                .name("target_tracking_extension_video")
                .persistType("persist_on_awhile")
                .supportedCamera(2)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.video.VideoMode",
                        "com.huawei.camera2.mode.nortarel.NortaRelMode"})
                .supportedEntryType(15);
        register.registerFunction(new TargetTrackingNormalExtension(null,functionConfig), config);

        functionConfig = FunctionConfiguration.newInstance()
                .name("target_tracking_extension_photo")
                .persistType("persist_on_awhile")

                .supportedCamera(2)
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                        "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                        "com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                        "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
                        "com.huawei.camera2.mode.beauty.BeautyMode",
                        "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                        "com.huawei.camera2.mode.lightpainting.LightPaintingMode",
                        "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode",
                        "com.huawei.camera2.mode.food.FoodMode",
                        "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode"
                })
                .supportedEntryType(48);
        // Unlike the four registrations above, these ten modes get the conflict extension, which
        // turns both the photo and video names off on attach instead of tracking.
        register.registerFunction(new TargetTrackingConflictExtension(null,functionConfig), config);
    }
}
