/*
 * Food-mode processor: onCameraReady names the food preview and capture pipeline files, and
 * onCharacteristicsSet adds five metadata keys to the inherited cachedSurfaces, the four
 * PhotoModeProcessor adds plus niceFoodMode.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import app.ui.CaptureMetadataKeys;

final class FoodProcessor extends BaseCaptureProcessor {
    @Override
    void onCameraReady() {
        previewJsonName = "pipeline4food.json";
        captureJsonName = "pipeline4foodcap.json";
    }

    @Override
    void onCharacteristicsSet() {
        cachedSurfaces.add(CaptureMetadataKeys.extSceneMode);
        cachedSurfaces.add(CaptureMetadataKeys.smileDetectionMode);
        cachedSurfaces.add(CaptureMetadataKeys.captureMirrorMode);
        cachedSurfaces.add(CaptureMetadataKeys.faceMeiwoMode);
        cachedSurfaces.add(CaptureMetadataKeys.niceFoodMode);
    }
}
