/*
 * Declares the shutter button's input callbacks: a press with a point and its source type, release
 * with its type, moving outside, and holding.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

import android.graphics.Point;

public interface ShutterButtonAction {
	enum Type {
		TYPE_SHUTTER_BUTTON, TYPE_VOICE_CAPTURE, TYPE_TOUCH, TYPE_KEY, TYPE_SMILE
	}

	public boolean press(Point result, Type type);

	public boolean release(Type type);

	public boolean moveOutside();

	public boolean hold();
}
