package com.huawei.camera2.mode.artistfliter;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.PreviewFlowImpl;

/**
 * class ArtistFliterPreviewFlowImpl,extends PreviewFlowImpl，
 * add some special modification to previewFlow.
 *
 */

public class ArtistFliterPreviewFlowImpl extends PreviewFlowImpl {
    private static final String TAG = "OSGI_NCAM_" + ArtistFliterPreviewFlowImpl.class.getSimpleName();

    public ArtistFliterPreviewFlowImpl(CameraService cameraService, int templateType) {
        super(cameraService, templateType);
    }

    /**
     * Repeating preview uses the built request with the shared capture callback and returns the
     * camera service result.
     */
    public int setRepeating() {
        return cameraService.setRepeatingRequest(request.build(), captureCallback);
    }

}
