/*
 * Mode implementation for AR photo modes on BaseMode. It uses the standard CaptureFlowImpl for
 * capture and a BaseARPreviewFlowImpl for preview, both built from the same camera service and
 * start-preview interface.
 */
package com.huawei.camera2.modebase;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseARPreviewFlowImpl;
import com.huawei.camera2.api.internal.BaseMode;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

class BaseARPhotoModeImpl extends BaseMode {
    BaseARPhotoModeImpl(Context context, CameraService cameraService, StartPreviewInterface startPreviewInterface, PlatformService platformService) {
        super();
        this.captureFlow = new CaptureFlowImpl(context, cameraService, startPreviewInterface);
        this.previewFlow = new BaseARPreviewFlowImpl(cameraService, startPreviewInterface, 1);
    }
}
