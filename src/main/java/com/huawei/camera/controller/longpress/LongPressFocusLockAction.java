/*
 * Treats a long press as focus lock in photo modes and as a plain click in video mode. In photo
 * mode the press runs auto focus metering with no point when focus is neither manual nor already
 * locked, then locks focus once. The release clicks the button if it is inside, then undoes only
 * the lock this handler took.
 */
package com.huawei.camera.controller.longpress;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.FocusLockedParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

public class LongPressFocusLockAction implements ILongPressActionInterface {

    private CameraContext mCameraContext;

    /**
     * Tracks only locks taken here, so repeated press events do not lock twice and a release does
     * not unlock focus locked elsewhere.
     */
    private boolean mHasLockedFocus = false;

    public LongPressFocusLockAction(CameraContext cameraContext) {
        mCameraContext = cameraContext;
    }

    @Override
    public void onLongPress(ShutterButton button, boolean isLongPress, boolean isInside) {
        // In video mode the press is ignored, and only a release inside the button clicks.
        if (mCameraContext.getParameter(CaptureModeParameter.class).isVideoMode()) {
            if (!isLongPress && isInside) {
                button.onClicked();
            }
        } else {
            if (isLongPress) {
                // Metering is skipped under manual focus or an existing lock, but the lock below
                // is still taken if this handler does not hold one.
                if (!mCameraContext.getParameter(ManualFocusParameter.class).isManualFocus()
                        && !mCameraContext.getParameter(FocusLockedParameter.class).isFocusLocked()) {
                    mCameraContext.autoFocusMetering(null);
                }
                if (!mHasLockedFocus) {
                    mCameraContext.lockFocus();
                    mHasLockedFocus = true;
                }
            } else {
                if (isInside) {
                    button.onClicked();
                }
                if (mHasLockedFocus) {
                    mCameraContext.unlockFocus();
                    mHasLockedFocus = false;
                }
            }
        }

    }

}
