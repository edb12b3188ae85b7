/*
 * Adds the face beauty mode and level metadata keys to cachedSurfaces, and in onCameraReady sets
 * the fdAR preview pipeline and the davinci capture pipeline file names.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import app.ui.VendorKeys;

/**
 * processor for the fdAR pipeline
 */
public final class FdArPipelineProcessor extends BaseCaptureProcessor {

    @Override
    final void onCharacteristicsSet() {
        cachedSurfaces.add(VendorKeys.CaptureMetadataKeys.faceMeiwoMode);
        cachedSurfaces.add(VendorKeys.CaptureMetadataKeys.faceBeautyLevel);
    }

    @Override
    final void onCameraReady() {
        previewJsonName = "pipeline4fdAR.json";
        captureJsonName = "pipeline4capdavinci.json";
    }
}
