/*
 * Builds a camera mode by filling the capture and preview flow fields inherited from BaseMode,
 * both created from the same camera service and start-preview operation.
 */
package com.huawei.camera2.api.internal;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class ModeImpl extends BaseMode {

    public ModeImpl(Context context, CameraService cameraService, StartPreviewInterface cameraOperation) {
        super();
        this.captureFlow = new CaptureFlowImpl(context, cameraService, cameraOperation);
        this.previewFlow = new PreviewFlowImpl(cameraService, cameraOperation, 1);
    }

    /**
     * Same as the first constructor except that the capture flow also receives the camera
     * environment; the preview flow is built identically.
     */
    public ModeImpl(Context context, CameraService cameraService, StartPreviewInterface cameraOperation,
                    CameraEnvironment cameraEnv) {
        super();
        this.captureFlow = new CaptureFlowImpl(context, cameraService, cameraOperation, cameraEnv);
        this.previewFlow = new PreviewFlowImpl(cameraService, cameraOperation, 1);
    }
}
