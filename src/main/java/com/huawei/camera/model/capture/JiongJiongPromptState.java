package com.huawei.camera.model.capture;

/**
 * State of JiongJiong prompt.
 * 
 */
public class JiongJiongPromptState extends AbstractCaptureState {
    /**
     * Constructor of JiongJiongPromptState.
     * 
     * @param captureMode
     *            Current mode to trigger operations.
     */
    public JiongJiongPromptState(CaptureMode captureMode) {
        super(captureMode);
    }
}
