package com.huawei.camera.model.capture;

/**
 * Idle state while a capture is post-processed: start and stop do nothing and new captures are
 * refused.
 */
public class PostProcessState extends AbstractCaptureState {
	
    /**
     * Initialize the capture state.
     *
     * @param captureMode
     *            The capture mode this state belonged.
     */
    public PostProcessState(CaptureMode captureMode) {
        super(captureMode);
    }
    
    @Override
    public void onStart() {
    }
    
    @Override
    public void onStop() {
    }
    
    @Override
    public boolean onCapture() {
    	return false;
    }
}
