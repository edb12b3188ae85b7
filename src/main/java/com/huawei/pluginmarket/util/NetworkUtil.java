package com.huawei.pluginmarket.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.android.net.wifi.WifiManagerCommonEx;
import com.huawei.camera2.utils.Log;

/**
 * NetworkUtil to supply use method of network.
 */
public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    private NetworkUtil() {
    }

    /**
     * is network avaliable
     *
     * @param context Context
     * @return true: active network connected; false: no network
     */
    public static boolean isNetworkAvaliable(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The instanceof check also rejects a null service before the cast.
        if (!(service instanceof ConnectivityManager)) {
            return false;
        }
        // The service is fetched a second time here; the check above only tested the first result.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // is network avaliable
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * is wifi network avaliable
     *
     * @param context Context
     * @return true: wifi connected or connecting and not metered; false: others
     */
    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(service instanceof ConnectivityManager)) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) service;
        // This asks about the Wi-Fi network specifically, not whatever network is currently
        // active.
        NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetInfo == null) {
            Log.debug(TAG, "wifi info is null");
            return false;
        }

        // is wifi net avaliable
        NetworkInfo.State state = activeNetInfo.getState();
        // A null state is only logged; it then fails the check below and gives false.
        if (state == null) {
            Log.debug(TAG, "state is null");
        }
        Log.debug(TAG, "state = " + state);
        // CONNECTING counts as Wi-Fi too, so this can return true before the link is actually up.
        if (!(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
            return false;
        }

        // is connection paid
        boolean isPaidConnection = WifiManagerCommonEx.getHwMeteredHint(context);
        // Wi-Fi flagged as metered is treated like a paid connection and gives false.
        return !isPaidConnection;
    }
}
