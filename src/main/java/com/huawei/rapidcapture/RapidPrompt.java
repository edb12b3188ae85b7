/*
 * Vibrates for 100 ms through the system vibrator service as capture feedback, and skips this when
 * no vibrator service is returned.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.os.Vibrator;

import com.huawei.camera2.utils.Log;

public class RapidPrompt {
    public static void prompt(Context context) {
        Log.i("RapidCaptureService", "showNotification");
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }
}
