/*
 * A press dragged off the button: release only returns to IdleState, so no click or capture
 * follows.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

public class PressedOutsideState extends ShutterButtonState {
    public PressedOutsideState(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public boolean release(ShutterButtonAction.Type type) {
        return mShutterButton.setState(new IdleState(mShutterButton));
    }
}
