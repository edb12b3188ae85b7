package com.huawei.camera.model.capture.refocus;

import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;

/**
 * This class is the processing state in refocus capture mode.
 */
public class RefocusProcessState extends AbstractCaptureState {

    /**
     * Construction function.
     *
     * @param captureMode
     *            The capture mode instance.
     */
    public RefocusProcessState(CaptureMode captureMode) {
        // Has no behaviour of its own; set while the nine refocus frames are received and saved,
        // then replaced by a PreviewState.
        super(captureMode);
    }
}
