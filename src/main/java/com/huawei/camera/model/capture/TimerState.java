/*
 * Timer capture state that adds nothing to the base state's behaviour.
 */
package com.huawei.camera.model.capture;

public class TimerState extends AbstractCaptureState {

	public TimerState(CaptureMode mode) {
		super(mode);
	}
}
