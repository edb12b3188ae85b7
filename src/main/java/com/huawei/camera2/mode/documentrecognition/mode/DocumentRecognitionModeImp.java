/*
 * Assembles the document recognition mode from a standard preview flow and the document-specific
 * capture flow, both built around the same camera service and preview starter.
 */
package com.huawei.camera2.mode.documentrecognition.mode;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class DocumentRecognitionModeImp extends BaseMode {
    public DocumentRecognitionModeImp(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        previewFlow = new PreviewFlowImpl(cameraService, startPreviewInterface, 1);
        captureFlow = new DocumentRecognitionCaptureFlowImpl(context, cameraService, startPreviewInterface);
    }
}
