/*
 * Menu parameter whose setAndApply stores a value and immediately pushes it to the device.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class CameraIsCapturingParameter extends AbstractMenuParameter {

	public CameraIsCapturingParameter(CameraContext cameraContext) {
		super(cameraContext);
	}

	public void setAndApply(String value) {
		set(value);
		mCameraContext.setParameter(this, true);
	}

}
