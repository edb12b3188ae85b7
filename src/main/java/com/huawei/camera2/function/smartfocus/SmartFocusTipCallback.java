/*
 * Handles the tip's stop operation by always posting message 3 to the extension's handler, without
 * checking the focusing flag. It then reports a manual quit: method code 0 and the milliseconds
 * elapsed since the extension's focusStartTime.
 */
package com.huawei.camera2.function.smartfocus;

import android.os.SystemClock;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

/**
 * Tip callback that quits smart focus when the tip's stop button is touched.
 *
 */
final class SmartFocusTipCallback implements SmartFocusTip.OperationCallBack {

    /**
    * Creates the callback.
    *
    * @param extension extension
    */
    SmartFocusTipCallback(SmartFocusExtension extension) {
       this.outer = extension;
    }

    @Override
    public final void operationStop() {
        HwCaptureCallback callback = SmartFocusExtension.captureCallback;
        Log.debug(TAG, "quit mode by touch blue button");
        outer.handler.sendEmptyMessage(3);
        // Code 0 is also what the touch listener reports for a manual quit, while the capture
        // callback's automatic quit reports 1.
        ReporterWrap.reportSmartFocusQuitMethod(String.valueOf(0));
        ReporterWrap.reportManualQuitSmartFocusTime(String.valueOf(
                SystemClock.elapsedRealtime() - outer.focusStartTime));
    }

    private static final String TAG = "a";

    final SmartFocusExtension outer;
}
