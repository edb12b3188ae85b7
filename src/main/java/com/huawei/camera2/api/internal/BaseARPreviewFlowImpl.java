package com.huawei.camera2.api.internal;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * Preview flow of the AR modes. It runs the preview as PreviewFlowImpl does; the AR flows that
 * stream more than the preview (depth, beauty) override setRepeating or setParameter.
 */
public class BaseARPreviewFlowImpl extends PreviewFlowImpl {
    /**
     * Creates the AR preview flow.
     *
     * @param cameraService         the camera service
     * @param startPreviewInterface starts the preview
     * @param templateType          request template of the preview
     */
    public BaseARPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface,
            int templateType) {
        // All three arguments go through unchanged and nothing is overridden here, so the preview
        // runs exactly as in PreviewFlowImpl.
        super(cameraService, startPreviewInterface, templateType);
    }
}
