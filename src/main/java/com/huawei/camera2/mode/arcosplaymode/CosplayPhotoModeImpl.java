/*
 * Builds the mode object for cosplay photo by assigning the captureFlow and previewFlow fields
 * inherited from BaseMode: a cosplay capture flow for taking pictures and an AR cosplay preview
 * flow for the viewfinder.
 */
package com.huawei.camera2.mode.arcosplaymode;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.ARCosplayPreviewFlowImpl;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class CosplayPhotoModeImpl extends BaseMode {
    public CosplayPhotoModeImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface,
            PlatformService platformService) {
        this.captureFlow = new CosplayCaptureFlowImpl(context, cameraService, startPreviewInterface);
        // The literal 1 is the same value CosplayVideoModeImpl passes to this preview flow.
        this.previewFlow = new ARCosplayPreviewFlowImpl(cameraService, startPreviewInterface, 1);
    }
}
