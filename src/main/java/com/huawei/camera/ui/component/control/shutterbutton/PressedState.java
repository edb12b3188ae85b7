/*
 * Short-press state with three exits. Release returns to IdleState and may take a picture.
 * Dragging outside cancels focus and moves to PressedOutsideState. Holding starts a long press in
 * LongPressedState.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

import com.huawei.camera.util.Log;

public class PressedState extends ShutterButtonState {
    private static final String TAG = "CAMERA3_"+PressedState.class.getSimpleName();

    public PressedState(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public boolean release(ShutterButtonAction.Type type) {
        Log.d(TAG, "ShutterButtonState release, type:"+type);
        if (!mShutterButton.setState(new IdleState(mShutterButton))) {
            return false;
        }

        // A click fires only if capture is available and either the release came from smile
        // detection or onProcessTimerCapture returns false. For a smile release that call is
        // skipped entirely. The state is already Idle even when false is returned.
        if (mShutterButton.isCaptureAvailable()
                && (type == ShutterButtonAction.Type.TYPE_SMILE || !mShutterButton.onProcessTimerCapture())) {
            mShutterButton.onClicked();
            return true;
        }
        return false;
    }

    @Override
    public boolean moveOutside() {
        if (!mShutterButton.setState(new PressedOutsideState(mShutterButton))) {
            return false;
        }

        mShutterButton.onFocus(null, false, false);
        return true;
    }

    @Override
    public boolean hold() {
        if (!mShutterButton.setState(new LongPressedState(mShutterButton))) {
            return false;
        }

        mShutterButton.onLongPress(true, true);
        return true;
    }
}
