/*
 * The contract for setting up a mire-no service, driving it with capture, pause, hang-up and focus
 * events, and tearing it down. AbstractMireNoService implements it, starting recording from
 * initialize and stopping it in destroy.
 */
package com.huawei.camera2.function.mireno;

import android.app.Activity;

import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;

public interface MireNoServiceInterface {
    void destroy();

    void initialize(OnMireNoStateChangedListener onMireNoStateChangedListener, Activity activity, MireNoCallback mireNoCallback);

    void onCapture();

    void onCaptureCanceled();

    void onCaptureFinished();

    void onCapturePrepare();

    void onCaptureStart();

    void onCaptureStop();

    void onPause();

    void onPhoneHangup();

    void onWindowFocusChanged(boolean hasFocus);

    void setShutterButtonAction(MireNoCallback mireNoCallback);
}
