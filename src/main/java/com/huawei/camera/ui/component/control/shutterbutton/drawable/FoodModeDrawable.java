/*
 * Common shutter drawable that adds a food-mode content description after the base drawable
 * selection on resume.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

public class FoodModeDrawable extends CommonDrawable {

	public FoodModeDrawable(ShutterButton shutterButton) {
		super(shutterButton);
	}

	@Override
	public void onResume() {
		super.onResume();
		mShutterButton.setContentDescription(2131493345);
	}
}
