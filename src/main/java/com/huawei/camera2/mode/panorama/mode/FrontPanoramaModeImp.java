/*
 * Builds the front panorama mode by pairing a standard preview flow with
 * FrontPanoramaCaptureFlowImpl; all capture behaviour comes from that capture flow.
 */
package com.huawei.camera2.mode.panorama.mode;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class FrontPanoramaModeImp extends BaseMode {

    public FrontPanoramaModeImp(final Context context, IPanoramaModeContext iPanoramaModeContext,
            CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        previewFlow = new PreviewFlowImpl(cameraService, startPreviewInterface, 1);
        // The capture flow shares the same camera service and preview starter as the preview flow.
        captureFlow = new FrontPanoramaCaptureFlowImpl(context, iPanoramaModeContext, cameraService,
                startPreviewInterface);
    }
}
