package com.huawei.camera.model.capture.slowmotion;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.parameter.RecorderParameter;

/**
 * Slow motion mode; capture and pause are not available while recording.
 */
public class SlowMotionMode extends VideoMode {
    /**
     * @param cameraContext application context
     */
    public SlowMotionMode(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * Slow motion differs from plain video only in the recorder mode it asks for, along with the
     * two capture and pause switches below.
     */
    @Override
    protected RecorderParameter.RecorderMode getRecorderMode() {
        return RecorderParameter.RecorderMode.SLOW_MOTION;
    }

    /**
     * Taking a still while recording is not offered in this mode.
     */
    @Override
    public boolean needCaptureInVideo() {
        return false;
    }

    /**
     * Recording cannot be paused in this mode, so the pause control stays unavailable.
     */
    @Override
    public boolean needPauseInVideo() {
        return false;
    }
}
