/*
 * Preview state that ProVideoMode uses for video preview; it adds no behaviour to
 * VideoPreviewState.
 */
package com.huawei.camera.model.capture.pro;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.video.VideoPreviewState;

public class ProVideoPreviewState extends VideoPreviewState {

    public ProVideoPreviewState(CaptureMode captureMode) {
        super(captureMode);
    }

}
