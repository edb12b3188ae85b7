/*
 * Resting shutter-button state: a press moves to PressedState and, only if the button accepts that
 * change, focuses at the touched point.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

import android.graphics.Point;

public class IdleState extends ShutterButtonState {
	public IdleState(ShutterButton shutterButton) {
		super(shutterButton);
	}

	@Override
    public boolean press(Point point, ShutterButtonAction.Type type) {
        if (!mShutterButton.setState(new PressedState(mShutterButton))) {
            return false;
        }

        mShutterButton.onFocus(point, true, true);
        return true;
    }
}
