/*
 * Maps camera mode class names to processor classes and creates a processor for a mode. The map is
 * filled once in the static initializer, where the characteristics of camera 0 decide which video
 * processor is used and whether the ultra high pixel mode is registered. createProcessor then
 * instantiates the mapped class by reflection, falls back to NoOpProcessor, and sets the passed
 * characteristics on whatever it returns.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;

import java.util.HashMap;

import surfaceinfo.FeatureSupport;
import app.ui.CameraCapabilityKeys;

final class ProcessorFactory {
    /**
     * Raw map from mode class name to processor Class; only the static initializer writes to it.
     */
    private static HashMap processorClasses = new HashMap(16);

    static {
        // The characteristics of camera 0 are read once, when the class is initialized; if they
        // are null, support stays 0.
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(0);
        Byte support = 0;
        processorClasses.put("com.huawei.camera2.mode.photo.PhotoMode", PhotoModeProcessor.class);
        processorClasses.put("com.huawei.camera2.mode.hdr.HdrMode", HdrProcessor.class);
        processorClasses.put("com.huawei.camera2.mode.beauty.BeautyMode", BeautyProcessor.class);
        processorClasses.put("com.huawei.camera2.mode.beauty.SmartBeautyMode", BeautyProcessor.class);
        processorClasses.put("com.huawei.camera2.mode.food.FoodMode", FoodProcessor.class);
        processorClasses.put("com.huawei.camera2.mode.filtereffect.FilterEffectMode", FilterEffectProcessor.class);
        if (characteristics != null) {
            support = characteristics.get(CameraCapabilityKeys.videoBeatySupported);
        }
        // Both video modes map to WeltaNixProcessor only when the property is true (true is passed
        // as its default) and camera 0 reports videoBeatySupported as 1; a null or other value
        // selects VideoProcessor.
        if (PreferenceUtil.getBooleanProperty("ro.feature.hwcamera.nortarel", true) && support != null && support == 1) {
            processorClasses.put("com.huawei.camera2.mode.video.VideoMode", WeltaNixProcessor.class);
            processorClasses.put("com.huawei.camera2.mode.round.RoundVideoMode", WeltaNixProcessor.class);
        } else {
            processorClasses.put("com.huawei.camera2.mode.video.VideoMode", VideoProcessor.class);
            processorClasses.put("com.huawei.camera2.mode.round.RoundVideoMode", VideoProcessor.class);
        }

        // NortaRelMode maps to WeltaNixProcessor regardless of the check above.
        processorClasses.put("com.huawei.camera2.mode.nortarel.NortaRelMode", WeltaNixProcessor.class);

        processorClasses.put("com.huawei.camera2.mode.d3d.D3dMode", D3dProcessor.class);

        processorClasses.put("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", AperturePhotoModeProcessor.class);

        processorClasses.put("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode", FdArPipelineProcessor.class);
        processorClasses.put("com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode", VideoPlainProcessor.class);
        processorClasses.put("com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode", FdArProcessor.class);
        processorClasses.put("com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode", VideoPreviewProcessor.class);

        // Ultra high pixel mode is only registered when the service host supports it
        boolean ultraModeSupported = false;
        // When the manager flag is set, the mode stays unregistered and no characteristics are
        // read; otherwise camera 0 must report ultraModeSupportServiceHost as 1.
        if (FeatureSupport.isManagerFlagSet()) {
            Log.warn("AbilityUtil", "isAlgoArch2");
        } else {
            SilentCameraCharacteristics ultraCharacteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(0);
            if (ultraCharacteristics != null) {
                Byte ultraSupport = ultraCharacteristics.get(CameraCapabilityKeys.ultraModeSupportServiceHost);
                Log.debug("AbilityUtil", "HUAWEI_ULTRA_MODE_SUPPORT_SERVICE_HOST" + ultraSupport);
                if (ultraSupport != null && ultraSupport == 1) {
                    ultraModeSupported = true;
                }
            } else {
                Log.warn("AbilityUtil", "characteristics is null");
            }
        }
        if (ultraModeSupported) {
            processorClasses.put("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode", UltraPixelProcessor.class);
        }

    }

    static Processor createProcessor(String modeFullName, SilentCameraCharacteristics silentCameraCharacteristics,
                                            CameraDependencyInterface cameraDependency) {
        // Starting from NoOpProcessor means an unknown mode, a class that is not a Processor, and
        // a failed instantiation all return a NoOpProcessor.
        Processor processor = new NoOpProcessor();
        try {
            if (processorClasses.containsKey(modeFullName)) {
                Class clazz = (Class) processorClasses.get(modeFullName);
                // newInstance needs an accessible no-argument constructor; otherwise the exception
                // is logged and the fallback is kept.
                Object processor1 = clazz.newInstance();
                if (processor1 instanceof Processor) {
                    processor = (Processor) processor1;
                }
                // Runs on the fallback too when the mapped class is not a Processor, but an
                // unknown mode name gets no dependency at all.
                processor.setCameraDependency(cameraDependency);
            }
        } catch (InstantiationException e) {
            Log.warn("o", "createProcessor InstantiationException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.warn("o", "createProcessor IllegalAccessException: " + e.getMessage());
        }
        // Set on every returned processor, after the dependency when one was set.
        processor.setCameraCharacteristics(silentCameraCharacteristics);
        return processor;
    }
}
