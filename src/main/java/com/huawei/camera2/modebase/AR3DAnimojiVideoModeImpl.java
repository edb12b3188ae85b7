/*
 * Video mode implementation that pairs an AR 3D Animoji preview flow with an AR video capture
 * flow. The VideoModeImpl base is first built from the VideoFlowPro. The constructor then assigns
 * previewFlow and captureFlow from the camera service and start-preview interface that the same
 * VideoFlowPro carries, plus the platform service.
 */
package com.huawei.camera2.modebase;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.AR3DAnimojiPreviewFlowImpl;
import com.huawei.camera2.api.internal.BaseARVideoFlowImpl;
import com.huawei.camera2.api.internal.VideoFlowPro;
import com.huawei.camera2.api.internal.VideoModeImpl;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

public class AR3DAnimojiVideoModeImpl extends VideoModeImpl {
    public AR3DAnimojiVideoModeImpl(VideoFlowPro videoFlowPro, PlatformService platformService) {
        super(videoFlowPro, false);
        // Runs after super, so the flows assigned here overwrite whatever the base constructor
        // left in previewFlow and captureFlow.
        initFlow(videoFlowPro.getCameraService(), videoFlowPro.getStartPreviewInterface(), platformService);
    }

    private void initFlow(CameraService cameraService, StartPreviewInterface startPreviewInterface, PlatformService platformService) {
        this.previewFlow = new AR3DAnimojiPreviewFlowImpl(cameraService, startPreviewInterface, 1);
        this.captureFlow = new BaseARVideoFlowImpl(platformService);
    }
}
