/*
 * Recording state that ProVideoMode uses for video recording; it adds no behaviour to
 * VideoRecordingState.
 */
package com.huawei.camera.model.capture.pro;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.video.VideoRecordingState;

public class ProVideoRecordingState extends VideoRecordingState {

    public ProVideoRecordingState(CaptureMode captureMode) {
        super(captureMode);

    }
}
