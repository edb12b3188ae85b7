package com.huawei.camera2.mode.artistfliter;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * ArtistFliterModeImpl,declear previewFlowImpl and captureFlowImpl by default,
 * if this mode has different captureFlow and previewFlow, you need to override previewFlowImpl and captureFlowImpl 
 */

public class ArtistFliterModeImpl extends BaseMode {

    /**
     * The preview flow uses request template type 1 while capture keeps the default capture flow.
     */
    public ArtistFliterModeImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        previewFlow = new ArtistFliterPreviewFlowImpl(cameraService, startPreviewInterface, 1);

        captureFlow = new CaptureFlowImpl(context, cameraService, startPreviewInterface);
    }
}
