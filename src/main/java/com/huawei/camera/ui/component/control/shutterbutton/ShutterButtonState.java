/*
 * Base state for the shutter button. It implements every ShutterButtonAction callback as a no-op
 * that logs the call with the concrete subclass name and returns false. Subclasses override only
 * the actions they react to, and they use the button passed in at construction to do so.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

import android.graphics.Point;

import com.huawei.camera.util.Log;

public abstract class ShutterButtonState implements ShutterButtonAction {
	private static final String TAG = "CAMERA3_" + ShutterButtonState.class.getSimpleName();

	/**
	 * Button given at construction, kept for subclasses to act on.
	 */
	protected ShutterButton mShutterButton;

	public ShutterButtonState(ShutterButton shutterButton) {
		mShutterButton = shutterButton;
	}

	@Override
	public boolean press(Point result, Type type) {
		Log.d(TAG, String.format("Call press in %s.", getClassName()));
		return false;
	}

	@Override
	public boolean release(Type type) {
		Log.d(TAG, String.format("Call release in %s.", getClassName()));
		return false;
	}

	@Override
	public boolean moveOutside() {
		Log.d(TAG, String.format("Call moveOutside in %s.", getClassName()));
		return false;
	}

	@Override
	public boolean hold() {
		Log.d(TAG, String.format("Call hold in %s.", getClassName()));
		return false;
	}

	/**
	 * Uses the runtime class, so log lines name the subclass in use rather than this base class.
	 */
	protected String getClassName() {
		return getClass().getSimpleName();
	}
}
