/*
 * Treats a front-camera long press as an ordinary tap. The press does nothing, and a release
 * inside the button either clicks it in video mode or runs a shutter press and release in photo
 * mode.
 */
package com.huawei.camera.controller.longpress;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;

public class LongPressFrontAction implements ILongPressActionInterface {

    private CameraContext mCameraContext;

    public LongPressFrontAction(CameraContext cameraContext) {
        mCameraContext = cameraContext;
    }

    @Override
    public void onLongPress(ShutterButton button, boolean isLongPress, boolean isInside) {
        if (mCameraContext.getParameter(CaptureModeParameter.class).isVideoMode()) {
            if (!isLongPress && isInside) {
                button.onClicked();
            }
        } else {
            // Photo mode drives the shutter with a press followed at once by a release, instead of
            // onClicked.
            if (!isLongPress && isInside) {
                button.press(null, ShutterButtonAction.Type.TYPE_SHUTTER_BUTTON);
                button.release(ShutterButtonAction.Type.TYPE_SHUTTER_BUTTON);
            }
        }

    }

}
