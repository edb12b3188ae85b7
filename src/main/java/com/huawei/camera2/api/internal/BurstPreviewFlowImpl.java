package com.huawei.camera2.api.internal;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.utils.Log;

/**
 * used to process preview request in burst flow, prepare surface before preview
 */
public class BurstPreviewFlowImpl extends PreviewFlowImpl {
    private static final String TAG = BurstPreviewFlowImpl.class.getSimpleName();

    /**
     * BurstPreviewFlowImpl: constructor
     *
     * @param cameraService      instance of CameraService
     * @param startPreviewInterface instance of StartPreviewInterface
     * @param previewMode        previewMode
     */
    public BurstPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface,
            int previewMode) {
        super(cameraService, startPreviewInterface, previewMode);
    }

    /**
     * The flow restarts only if the camera service prepared the surface; the same result is
     * returned so the caller knows whether preview was restarted.
     */
    public boolean restartIfNeed() {
        Log.debug(TAG, "restart");
        boolean hasPrepared = cameraService.prepareSurface();
        if (hasPrepared) {
            restart();
        }
        return hasPrepared;
    }
}
