/*
 * Sets or clears FLAG_TRANSLUCENT_NAVIGATION on an activity's window with a bit mask, leaving the
 * other flags as they are. It then writes the params back with setAttributes so the window applies
 * the change.
 */
package com.huawei.camera.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class NavigationBarTranslucentUtil {

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    public static void setTranslucentNavigation(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (on) {
            winParams.flags |= bits;

        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
