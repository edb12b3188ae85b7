/*
 * Wires this mode's two flows: previews run through the package's preview flow built on the
 * standard preview template, and captures use the shared capture flow unchanged.
 */
package com.huawei.camera2.mode.artistfilter;

import android.content.Context;
import android.hardware.camera2.CameraDevice;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class ArtistFliterModeImpl extends BaseMode {

    public ArtistFliterModeImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        // TEMPLATE_PREVIEW selects the Camera2 request template that the preview flow starts from.
        this.previewFlow = new ArtistFliterPreviewFlowImpl(cameraService, startPreviewInterface, CameraDevice.TEMPLATE_PREVIEW);
        this.captureFlow = new CaptureFlowImpl(context, cameraService, startPreviewInterface);
    }

}
