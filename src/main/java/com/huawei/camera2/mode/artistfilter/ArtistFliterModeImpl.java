package com.huawei.camera2.mode.artistfilter;

import android.content.Context;
import android.hardware.camera2.CameraDevice;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.CaptureFlowImpl;

public class ArtistFliterModeImpl extends BaseMode {

    /**
     * Preview uses the mode's own flow with the preview template; capture uses the shared default
     * flow.
     */
    public ArtistFliterModeImpl(Context context, CameraService cameraService) {
        this.previewFlow = new ArtistFliterPreviewFlowImpl(cameraService, CameraDevice.TEMPLATE_PREVIEW);
        this.captureFlow = new CaptureFlowImpl(context, cameraService);
    }

}
