/*
 * Video mode implementation for generic AR video modes. After the VideoModeImpl base is built from
 * the VideoFlowPro, it assigns a BaseARPreviewFlowImpl as the preview flow and a
 * BaseARVideoFlowImpl, built from the platform service, as the capture flow.
 */
package com.huawei.camera2.modebase;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseARPreviewFlowImpl;
import com.huawei.camera2.api.internal.BaseARVideoFlowImpl;
import com.huawei.camera2.api.internal.VideoFlowPro;
import com.huawei.camera2.api.internal.VideoModeImpl;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

class BaseARVideoModeImpl extends VideoModeImpl {
    BaseARVideoModeImpl(VideoFlowPro videoFlowPro, PlatformService platformService, StartPreviewInterface startPreviewInterface) {
        super(videoFlowPro, false);
        // Uses the startPreviewInterface passed to the constructor, not the one held by
        // videoFlowPro.
        initFlow(videoFlowPro.getCameraService(), startPreviewInterface, platformService);
    }

    private void initFlow(CameraService cameraService, StartPreviewInterface startPreviewInterface, PlatformService platformService) {
        this.previewFlow = new BaseARPreviewFlowImpl(cameraService, startPreviewInterface, 1);
        this.captureFlow = new BaseARVideoFlowImpl(platformService);
    }
}
