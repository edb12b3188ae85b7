/*
 * Sets up the base capture processor for aperture photo mode: onCharacteristicsSet adds three
 * capture metadata keys to cachedSurfaces, and onCameraReady sets the preview and capture pipeline
 * file names inherited from BaseCaptureProcessor.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import com.huawei.camera2.impl.cameraservice.utils.Log;

import app.ui.VendorKeys;

/**
 * processor for the aperture photo mode pipeline.
 */

public final class AperturePhotoModeProcessor extends BaseCaptureProcessor {

    @Override
    final void onCharacteristicsSet() {
        cachedSurfaces.add(VendorKeys.CaptureMetadataKeys.extSceneMode);
        cachedSurfaces.add(VendorKeys.CaptureMetadataKeys.smileDetectionMode);
        cachedSurfaces.add(VendorKeys.CaptureMetadataKeys.captureMirrorMode);
    }

    @Override
    final void onCameraReady() {
        Log.debug("AperturePhotoModeProcessor", "initJsonFile");
        previewJsonName = "pipeline4Westalgopreview.json";
        captureJsonName = "pipeline4Westalgocap.json";
    }
}
