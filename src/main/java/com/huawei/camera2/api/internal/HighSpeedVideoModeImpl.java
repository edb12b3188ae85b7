/*
 * Chooses the preview and capture flows for high-speed video by the platform check
 * Util.isMtkSlowMotionAlgoArch2. On each branch the preview flow is registered with the
 * VideoFlowPro before the capture flow is built from that same VideoFlowPro.
 */
package com.huawei.camera2.api.internal;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Util;

public class HighSpeedVideoModeImpl extends VideoModeImpl {

    public HighSpeedVideoModeImpl(VideoFlowPro videoFlowPro, boolean isSystemLevel) {
        super(videoFlowPro, isSystemLevel);
    }

    public HighSpeedVideoModeImpl(VideoFlowPro videoFlowPro, boolean isSystemLevel, boolean configAppModeBefore) {
        super(videoFlowPro, isSystemLevel, configAppModeBefore);
    }

    @Override
    protected void initFlow(VideoFlowPro videoFlowPro, boolean isSystemLevel) {
        // The two-argument form passes configAppModeBefore as false.
        initFlow(videoFlowPro, isSystemLevel, false);
    }

    @Override
    protected void initFlow(@NonNull VideoFlowPro videoFlowPro, boolean isSystemLevel, boolean configAppModeBefore) {
        // On this branch ordinary video flows are used, with configAppModeBefore forced to false
        // for the capture flow; otherwise the high-speed pair is built and configAppModeBefore is
        // honoured. The high-speed preview flow receives 3 as its flashOperatorPriority.
        if (Util.isMtkSlowMotionAlgoArch2()) {
            previewFlow = new VideoPreviewFlowImpl(videoFlowPro.getCameraService(),
                    videoFlowPro.getStartPreviewInterface(), isSystemLevel, 3);
            videoFlowPro.setPreviewFlow(previewFlow);
            captureFlow = new VideoFlow(videoFlowPro, isSystemLevel, false);
        } else {
            previewFlow = new HighSpeedVideoPreviewFlowImpl(videoFlowPro.getCameraService(),
                    videoFlowPro.getStartPreviewInterface(), 3);
            videoFlowPro.setPreviewFlow(previewFlow);
            captureFlow = new HighSpeedVideoFlow(videoFlowPro, isSystemLevel, configAppModeBefore);
        }
    }
}
