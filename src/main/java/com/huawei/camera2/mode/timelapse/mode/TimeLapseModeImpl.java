/*
 * Builds the time-lapse mode from a video preview flow and a time-lapse capture flow that wraps
 * it, so the capture flow can hang its frame handler on that preview flow and send session blocks
 * to it. destroy forwards to the capture flow, which releases its encoder.
 */
package com.huawei.camera2.mode.timelapse.mode;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class TimeLapseModeImpl extends BaseMode {
    public TimeLapseModeImpl(CameraService cameraService, Bus bus, StorageService storageService, UiController uiController,
                             StartPreviewInterface startPreviewInterface) {
        // No pictures are taken while a time lapse records.
        this.previewFlow = new VideoPreviewFlowImpl(cameraService, startPreviewInterface, false, 3);
        // The preview flow is created first because the capture flow holds it from construction
        // onward.
        this.captureFlow = new TimeLapseFlowImpl(this.previewFlow, cameraService, bus, storageService, uiController);
    }

    public void destroy() {
        if (this.captureFlow != null) {
            ((TimeLapseFlowImpl) this.captureFlow).destroy();
        }
    }
}
