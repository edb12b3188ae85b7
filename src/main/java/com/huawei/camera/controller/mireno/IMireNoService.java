/*
 * Lifecycle contract for voice capture: initialize begins preparation, onPause resets busy state,
 * destroy stops recording, and onPhoneHangup restarts it.
 */
package com.huawei.camera.controller.mireno;

import android.app.Activity;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;

public interface IMireNoService {

    public void initialize(
            OnMireNoStateChangedListener stateChangedListener,
            Activity activity, ShutterButtonAction shutterButtonAction);

    public void setShutterButtonAction(ShutterButtonAction shutterButtonAction);

    public void onCapture();

    public void onPause();

    public void destroy();

    public void onPhoneHangup();

}
