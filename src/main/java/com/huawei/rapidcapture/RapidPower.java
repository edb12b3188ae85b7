/*
 * Looks up android.util.LogPower by reflection once, when the class loads, and push() calls its
 * push(int, String) method with the APP_START_SPEEDUP constant and this app's package name. If any
 * lookup fails, the exception is logged and the fields stay unset.
 */
package com.huawei.rapidcapture;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.Method;

public class RapidPower {
    private static final String TAG = "RapidPower";
    private static Class<?> sClazz;
    private static Method sPushMethod;
    private static int sTagValue = -1;
    private static final String sPackageName = AppUtil.getContext().getPackageName();
    static {
        try {
            sClazz  = Class.forName("android.util.LogPower");
            sPushMethod = sClazz.getDeclaredMethod("push", int.class, String.class);
            sTagValue = sClazz.getDeclaredField("APP_START_SPEEDUP").getInt(null);
        } catch (Exception e) {
            Log.e(TAG, "android.util.LogPower Not supported~:" + e.getMessage());
        }
    }

    public static void push() {
        Log.v(TAG, "RapidPower push:");
        // All three lookups must have succeeded; -1 is the marker for a tag that was never read.
        if (sClazz != null && sPushMethod != null && sTagValue != -1) {
            try {
                sPushMethod.invoke(sClazz, sTagValue, sPackageName);
            } catch (Exception e) {
                Log.e(TAG, TAG + " got exception" + e.getMessage());
            }
        } else {
            Log.w(TAG, TAG + " not support");
        }
    }

}
