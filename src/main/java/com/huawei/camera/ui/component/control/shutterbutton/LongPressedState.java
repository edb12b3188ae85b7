/*
 * Long-press state: release returns to IdleState and calls onLongPress(false, true). Dragging
 * outside moves to LongPressedOutsideState and calls onLongPress(false, false). Each callback
 * fires only after the button accepts the state change.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

public class LongPressedState extends ShutterButtonState {
    public LongPressedState(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public boolean release(ShutterButtonAction.Type type) {
        if (!mShutterButton.setState(new IdleState(mShutterButton))) {
            return false;
        }

        mShutterButton.onLongPress(false, true);
        return true;
    }

    @Override
    public boolean moveOutside() {
        if (!mShutterButton.setState(new LongPressedOutsideState(mShutterButton))) {
            return false;
        }

        mShutterButton.onLongPress(false, false);
        return true;
    }
}
