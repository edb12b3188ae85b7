/*
 * Network helpers that read the active connection state and toggle mobile data through a
 * ConnectivityManager method outside the public API. The static block resolves that method once by
 * reflection, and setMobileDataEnabled does nothing when the lookup failed. Both methods get the
 * manager from the application context held by AppUtil.
 */
package com.huawei.camera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ConnectivityUtil {
    /**
     * Null when the method lookup failed. Lookup uses the primitive boolean parameter type.
     */
    private static Method sMethod;

    static {
        // Any lookup failure is logged and leaves sMethod null.
        try {
            Class<?> c = Class.forName("android.net.ConnectivityManager");
            sMethod = c.getDeclaredMethod("setMobileDataEnabled", boolean.class);
        } catch (Exception e) {
            Log.e("ConnectivityUtil", "NetworkDialogUtil Not supported~:" + e.getMessage());
        }
    }

    /**
     * True only when there is an active network and it reports itself available; a missing manager
     * or no active network gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivitymanager = (ConnectivityManager) AppUtil
                .getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean flag = false;
        if (connectivitymanager != null) {
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                flag = true;
            }
        }
        return flag;
    }

    public static void setMobileDataEnabled(boolean enabled) {
        if (sMethod != null) {
            ConnectivityManager manager = (ConnectivityManager) AppUtil
                    .getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                Log.e("ConnectivityUtil", "setMobileDataEnabled manager is null");
            }
            try {
                // Errors thrown by the invoked method arrive wrapped in InvocationTargetException
                // and are logged rather than rethrown.
                sMethod.invoke(manager, enabled);
            } catch (IllegalAccessException e) {
                Log.e("ConnectivityUtil", "NetworkDialogUtil setMobileDataEnabled IllegalAccessException failed:" + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.e("ConnectivityUtil", "NetworkDialogUtil setMobileDataEnabled InvocationTargetException failed:" + e.getMessage());
            }
        }
    }

}
