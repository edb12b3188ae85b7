/*
 * After a long press has been dragged off the button, release just returns to IdleState with no
 * capture or long-press callback.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

public class LongPressedOutsideState extends ShutterButtonState {
    public LongPressedOutsideState(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public boolean release(ShutterButtonAction.Type type) {
        return mShutterButton.setState(new IdleState(mShutterButton));
    }
}
