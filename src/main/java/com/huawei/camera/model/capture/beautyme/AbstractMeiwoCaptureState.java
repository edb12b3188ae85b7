/*
 * Common base for the BeautyMe capture states. It only passes the mode to AbstractCaptureState and
 * adds no behaviour.
 */
package com.huawei.camera.model.capture.beautyme;

import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;

public class AbstractMeiwoCaptureState extends AbstractCaptureState {


	public AbstractMeiwoCaptureState(CaptureMode captureMode) {
		super(captureMode);
	}
}
