/*
 * Vibrates the device for 100 ms as a notification, but only when the overlay-draw permission
 * check passes; otherwise it logs and returns.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.os.Vibrator;

import com.huawei.camera2.utils.Log;

final class RapidVibrator {
    static void showNotification(Context context) {
        boolean success = RapidUtil.canDrawOverlays(context);
        if (!success) {
            Log.info("RapidCaptureService", "Draw overlay permission is deny, do not showNotification");
            return;
        }
        Log.info("RapidCaptureService", "showNotification");
        ((Vibrator) context.getSystemService("vibrator")).vibrate(100);
    }
}
