/*
 * Provides the artist filter preview flow. It reuses the base preview flow built with the given
 * template type and adds setRepeating, which builds the flow's current request and submits it with
 * the flow's capture callback as a repeating request, returning the camera service's result.
 */
package com.huawei.camera2.mode.artistfliter;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * class ArtistFliterPreviewFlowImpl,extends PreviewFlowImpl，
 * add some special modification to previewFlow.
 *
 */

public class ArtistFliterPreviewFlowImpl extends PreviewFlowImpl {
    private static final String TAG = "OSGI_NCAM_" + ArtistFliterPreviewFlowImpl.class.getSimpleName();

    public ArtistFliterPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface, int templateType) {
        super(cameraService, startPreviewInterface, templateType);
    }

    public int setRepeating() {
        return cameraService.setRepeatingRequest(request.build(), captureCallback);
    }

}
