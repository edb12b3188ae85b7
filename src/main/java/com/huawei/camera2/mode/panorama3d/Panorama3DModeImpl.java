/*
 * Builds the panorama 3D mode's two flows from the same camera service and preview starter. The
 * preview flow uses the preview template and can rebuild its session; the capture flow is the
 * standard one.
 */
package com.huawei.camera2.mode.panorama3d;

import android.content.Context;
import android.hardware.camera2.CameraDevice;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class Panorama3DModeImpl extends BaseMode {
    public Panorama3DModeImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        previewFlow = new Panorama3DPreviewFlowImpl(cameraService, startPreviewInterface, CameraDevice.TEMPLATE_PREVIEW);
        captureFlow = new CaptureFlowImpl(context, cameraService, startPreviewInterface);
    }
}
