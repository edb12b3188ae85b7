package com.huawei.camera.model.capture;

/**
 * State of front timer capture.
 * 
 */
public class FrontTimerState extends AbstractCaptureState {
    /**
     * Constructor of FrontTimerState.
     * 
     * @param captureMode
     *            Current mode to trigger operations.
     */
    public FrontTimerState(CaptureMode captureMode) {
        super(captureMode);
    }
}
