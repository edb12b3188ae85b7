package com.huawei.camera2.mode.documentrecognition.mode;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.PreviewFlowImpl;

/**
 * Wires a preview flow and the document recognition capture flow to the same camera service.
 */
public class DocumentRecognitionModeImp extends BaseMode {
    public DocumentRecognitionModeImp(Context context, CameraService cameraService) {
        previewFlow = new PreviewFlowImpl(cameraService, 1);
        captureFlow = new DocumentRecognitionCaptureFlowImpl(context, cameraService);
    }
}
