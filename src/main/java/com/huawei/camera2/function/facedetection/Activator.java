/*
 * Registers the face detection functions with the plug-in host, all under one shared plug-in
 * config. A FaceDetectFunction is registered for the single-capture and video-capture mode types,
 * then a second FaceDetectFunction with the opposite boolean flag for an explicit list of mode
 * class names. When the camera ability reports post-process modes, a FaceRegionFeature is also
 * registered for those modes minus the listed names. The last registration depends on the name
 * list built for the second one, so editing that list changes both.
 */
package com.huawei.camera2.function.facedetection;

import app.animation.FaceDetectFunction;
import app.animation.FaceRegionFeature;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import mivovia.material.HwCameraAdapterWrap;

import java.util.EnumSet;
import java.util.List;

/**
 * This plug-in is employed for creating service instance with the name of
 * FaceDetectionService
 *
 */
public class Activator implements BuiltinPluginActivator {
    private static final String TAG = "FaceDetectionService_Activator";
    // Service instance's name to which all functions are attached
    private static final String DETECTION_SERVICE = "com.huawei.camera2.function.facedetection.FaceDetectionService";

    /**
     * Creates a service instance with the name of FaceDetectionService and
     * version of 1.0.0, then registers FaceDetectFunction to it.
     *
     * @param register
     *            Plug-in registration info
     */
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // Create a service with name FaceDetectionService and version 1.0.0
        PluginConfig pluginConfig = new PluginConfig(DETECTION_SERVICE, "1.0.0");

        // Register FaceDetectFunction
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .setName("face_detection_extension").setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE));
        // Both FaceDetectFunction registrations share the function name and plug-in config and
        // differ only in how their modes are chosen and in this boolean flag.
        register.registerFunction(new FaceDetectFunction(functionConfiguration, true), pluginConfig);

        // Fully qualified mode class names. They receive the flag-false registration below and are
        // stripped from the post-process modes, so a name added here affects both registrations.
        String[] unsupportedModes = {"com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
                "com.huawei.camera2.mode.smartfollow.SmartFollowMode",
                "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode",
                "com.huawei.camera2.mode.syrovik.SyroVikMode",
                "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode",
                "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode",};

        FunctionConfiguration functionConfig = FunctionConfiguration.newInstance().setName("face_detection_extension")
                .setSpecificSupportedMode(unsupportedModes);
        register.registerFunction(new FaceDetectFunction(functionConfig, false), pluginConfig);

        // Only the first list of the returned array is read. A null array ends the method after
        // the first two registrations, so no FaceRegionFeature is registered.
        List<String>[] postModes = HwCameraAdapterWrap.getCameraAbility().getPostProcessModes();
        if (postModes == null) {
            Log.error(TAG, "postModes is null,return");
            return;
        }
        // An empty or missing first list also skips the FaceRegionFeature registration.
        if (!CollectionUtil.isEmptyCollection(postModes[0])) {
            // Removes each listed name from postModes[0]. The contains check makes names absent
            // from that list a no-op.
            for (int i = 0; i < unsupportedModes.length; i++) {
                if (postModes[0].contains(unsupportedModes[i])) {
                    postModes[0].remove(unsupportedModes[i]);
                }
            }

            // Sized after the removals so toArray fills it exactly. For example, six post-process
            // modes of which two are listed leave an array of four.
            String[] supportedMode = new String[postModes[0].size()];
            FunctionConfiguration facedetect = FunctionConfiguration.newInstance()
                    .setName("service_host_face_detection_extension").setSupportedEntryType(48)
                    .setSpecificSupportedMode(postModes[0].toArray(supportedMode));
            // This third registration uses a different function name from the two
            // FaceDetectFunction registrations.
            register.registerFunction(new FaceRegionFeature(facedetect), pluginConfig);
        }
    }
}
