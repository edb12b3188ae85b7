/*
 * Maps fully qualified mode class names to processor classes in a static table filled once at
 * class load. createProcessor builds a new instance through reflection on each call and falls back
 * to EmptyProcessor when the name is missing or instantiation fails.
 */
package com.huawei.camera2.cameraservice.processor;

import com.huawei.camera2.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * ProcessorFactory
 *
 */
public class ProcessorFactory {
    private static final String TAG = "OSGI_NCAM_" + ProcessorFactory.class.getSimpleName();
    /**
     * Keys must match the mode name exactly; any lookup that misses yields EmptyProcessor.
     */
    private static Map<String,Class> sProcessorMap = new HashMap<String,Class>();
    static {
        sProcessorMap.put("com.huawei.camera2.mode.photo.PhotoMode", PhotoModeProcessor.class);
        sProcessorMap.put("com.huawei.camera2.mode.hdr.HDRMode", HDRModeProcessor.class);
        sProcessorMap.put("com.huawei.camera2.mode.beauty.BeautyMode", BeautyModeProcessor.class);
        sProcessorMap.put("com.huawei.camera2.mode.refocus.RefocusMode", RefocusModeProcessor.class);
        sProcessorMap.put("com.huawei.camera2.mode.food.FoodMode", FoodModeProcessor.class);
        sProcessorMap.put("com.huawei.camera2.mode.filtereffect.FilterEffectMode", EffectModeProcessor.class);
        sProcessorMap.put("com.huawei.camera2.mode.video.VideoMode", VideoModeProcessor.class);
        sProcessorMap.put("com.huawei.camera2.mode.nortarel.NortaRelMode", NortaRelModeProcessor.class);
        sProcessorMap.put("com.huawei.camera2.mode.d3d.D3dMode", D3dModeProcessor.class);
        sProcessorMap.put("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", AperturePhotoModeProcessor.class);
    }

    /**
     * createProcessor
     *
     * @param modeName modeName
     * @return IProcessor
     */
    public static IProcessor createProcessor(String modeName) {
        // Default kept when the name is unmapped or either caught exception occurs.
        IProcessor processor = new EmptyProcessor();
        if (sProcessorMap.containsKey(modeName)) {
            Class clazz = sProcessorMap.get(modeName);
            try {
                // Class.newInstance needs an accessible no-argument constructor; an exception
                // thrown by the constructor itself is not one of the two caught below and passes
                // to the caller.
                processor = (IProcessor) clazz.newInstance();
            } catch (InstantiationException e) {
                Log.e(TAG, "createProcessor InstantiationException: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, "createProcessor IllegalAccessException: " + e.getMessage());
            }
        }
        return processor;
    }

}
