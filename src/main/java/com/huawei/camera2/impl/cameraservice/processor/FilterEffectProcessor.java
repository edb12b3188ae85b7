/*
 * Configures the filter-effect processor: onCameraReady names its preview and capture pipeline
 * files, and onCharacteristicsSet adds the color effect level and mode keys to the inherited
 * cachedSurfaces.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import app.ui.CaptureMetadataKeys;

public final class FilterEffectProcessor extends BaseCaptureProcessor {
    @Override
    void onCameraReady() {
        previewJsonName = "pipeline4effect.json";
        captureJsonName = "pipeline4capeffect.json";
    }

    @Override
    void onCharacteristicsSet() {
        cachedSurfaces.add(CaptureMetadataKeys.colorEffectLevel);
        cachedSurfaces.add(CaptureMetadataKeys.colorEffectMode);
    }
}
