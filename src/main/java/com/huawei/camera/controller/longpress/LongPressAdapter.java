/*
 * Routes each shutter long-press event to one of three handlers, chosen again on every call from
 * the current camera parameters. The handlers are built once in the constructor and keep their own
 * state between the press call and the release call. Because the choice is made per call, a press
 * and its later release reach the same handler only while these parameters stay unchanged.
 */
package com.huawei.camera.controller.longpress;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.BurstParameter;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.LongPressBurstParameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

public class LongPressAdapter {

    private LongPressFrontAction mFrontAction;

    private LongPressFocusLockAction mFocusAction;

    private LongPressBurstAction mBurstAction;

    private CameraContext mCameraContext;

    public LongPressAdapter(CameraContext cameraContext) {
        mCameraContext = cameraContext;
        mBurstAction = new LongPressBurstAction(mCameraContext);
        mFocusAction = new LongPressFocusLockAction(mCameraContext);
        mFrontAction = new LongPressFrontAction(mCameraContext);
    }

    /**
     * Does nothing when no handler applies, for example a rear camera with no menu value, no
     * long-press burst support and no focus support.
     */
    public void onLongPress(ShutterButton shutterButton, boolean isLongPress, boolean isInside) {
        ILongPressActionInterface action = getAction();
        if (action != null) {
            action.onLongPress(shutterButton, isLongPress, isInside);
        }
    }

    private ILongPressActionInterface getAction() {
        ILongPressActionInterface action = null;
        // The front camera overrides every other setting.
        if (mCameraContext.getParameter(CameraIdParameter.class).isFrontCamera()) {
            action = mFrontAction;
        } else {
            final String longPressBurst = mCameraContext.getParameter(LongPressBurstParameter.class).get();
            // An explicit menu value decides outright: "on" picks burst, and any other non-null
            // value picks focus lock.
            if (longPressBurst != null) {
                if ("on".equals(longPressBurst)) {
                    action = mBurstAction;
                } else {
                    action = mFocusAction;
                }
            } else if (mCameraContext.getParameter(BurstParameter.class).isLongPressBurstSupported()) {
                action = mBurstAction;
            } else if (mCameraContext.getParameter(FocusParameter.class).isFocusSupported()) {
                action = mFocusAction;
            }
        }
        return action;
    }

}
