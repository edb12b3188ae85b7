/*
 * Adds the face beauty mode and level keys to cachedSurfaces, and on camera ready selects the fdAR
 * preview file and the davinci capture pipeline file.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import app.ui.VendorKeys;

/**
 * processor for the fdAR pipeline
 */
public final class FdArProcessor extends BaseCaptureProcessor {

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
