/*
 * Treats a long press as burst shooting. The press asks the camera context to start a burst, and
 * the release stops it. A release with no started burst acts as a single shot, but only if the
 * release lands on the button.
 */
package com.huawei.camera.controller.longpress;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.util.Log;

public class LongPressBurstAction implements ILongPressActionInterface {

    private static final String TAG = "CAMERA3_" + LongPressBurstAction.class.getSimpleName();

    private CameraContext mCameraContext;

    /**
     * True only between a press whose burst-start call returned true and the next release.
     */
    private boolean isBurstStarted = false;

    public LongPressBurstAction(CameraContext cameraContext) {
        mCameraContext = cameraContext;
    }

    @Override
    public void onLongPress(ShutterButton shutterButton, boolean isLongPress, boolean isInside) {
        Log.i(TAG, "it's burst, callShutterButtonLongClick  :" + isLongPress);
        if (isLongPress) {
            // Stores whether the burst actually began; a false result makes the release behave
            // like a tap.
            isBurstStarted = mCameraContext.onLongPress(true);
        } else {
            if (isBurstStarted) {
                mCameraContext.onLongPress(false);
            } else {
                // A release outside the button with no burst running does nothing.
                if (isInside) {
                    Log.i(TAG, "isInside true");
                    shutterButton.press(null, ShutterButtonAction.Type.TYPE_SHUTTER_BUTTON);
                    shutterButton.release(ShutterButtonAction.Type.TYPE_SHUTTER_BUTTON);
                }
            }
            // Reset on every release so the next gesture starts clean.
            isBurstStarted = false;
        }

    }

}
