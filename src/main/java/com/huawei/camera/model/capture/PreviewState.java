/*
 * Plain preview state: starting defers to the base class and stopping does nothing.
 */
package com.huawei.camera.model.capture;

public class PreviewState extends AbstractCaptureState {
	
    public PreviewState(CaptureMode mode) {
        super(mode);
    }

    @Override
    public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		//nothing to do
	}
}
