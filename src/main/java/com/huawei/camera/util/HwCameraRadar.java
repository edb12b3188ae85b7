/*
 * Sends an error report to a platform logging class found by reflection, at most once per 60
 * seconds across the app. sendRadarBroadcast builds the report text and applies the limit;
 * autoUpload makes the reflective call and logs and swallows any failure.
 */
package com.huawei.camera.util;

import android.content.Context;

import java.lang.reflect.Method;

public class HwCameraRadar {

    /**
     * Time of the last upload attempt; the starting value 0 lets the first call through.
     */
    private static long sLastAutoUploadTime = 0;


    public static synchronized void sendRadarBroadcast(Context mContext, int errId, String msg) {
        if (mContext != null) {

            StringBuilder buf = new StringBuilder(256);
            buf.append("Package:").append("com.huawei.camera").append("\n");
            buf.append("error_code:").append(errId).append("\n");
            buf.append("log_type:").append(1).append("\n");

            // The message is logged before the throttle check, so calls that get throttled still
            // leave a log line.
            android.util.Log.i("HwCameraRadar", "autoUpload->errorId:" + errId + "; msg:" + msg
                    + ";prefixautoupload");
            long timeNow = System.currentTimeMillis();
            // Example: after an attempt at time t, a call at t+30000 ms gives 30000 < 60000 and
            // returns, while a call at t+60000 goes ahead. Because the method is synchronized,
            // this check and the update below happen as one step.
            if (timeNow - sLastAutoUploadTime < 60 * 1000) {
                android.util.Log.w("HwCameraRadar",
                        "autoUpload->trigger auto upload frequently, return directly.");
                return;
            }

            // The time is set before the upload runs, so a failed attempt still starts a new
            // 60-second window.
            sLastAutoUploadTime = timeNow;
            try {
                autoUpload("camera", 65, buf.toString(), msg);
            } catch (Exception ex) {
                android.util.Log.e("HwCameraRadar", "autoUpload->LogException.msg() ex:prefixautoupload", ex);
            }
        }
    }

    private static void autoUpload(String packageName, int errorCode, String errorContent, String errorPrefix) {
        try {
            android.util.Log.i("HwCameraRadar", "autoupload");
            Class<?> clsHwLogException = Class.forName("android.util.HwLogException");
            Method mtdMsg = clsHwLogException.getMethod("msg", String.class, int.class, String.class, String.class);
            mtdMsg.invoke(clsHwLogException.newInstance(), new Object[]{packageName, errorCode, errorContent, errorPrefix});
        } catch (ClassNotFoundException ex) {
            android.util.Log.e("HwCameraRadar", "autoUpload->HwLogException.msg() ClassNotFoundException, ex:prefixautoupload", ex);
        } catch (NoSuchMethodException ex) {
            android.util.Log.e("HwCameraRadar", "autoUpload->HwLogException.msg() NoSuchMethodException, ex:prefixautoupload", ex);
        } catch (Exception ex) {
            android.util.Log.e("HwCameraRadar", "autoUpload->HwLogException.msg() Exception, ex:prefixautoupload", ex);
        }
    }
}
