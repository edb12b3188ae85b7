/*
 * Stand-in for com.huawei.android.net.wifi.WifiManagerCommonEx, the phone platform's Wi-Fi manager extension.
 */
package com.huawei.android.net.wifi;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Wi-Fi queries, answered by the platform.
 */
public final class WifiManagerCommonEx {
    private WifiManagerCommonEx() {
    }

    /**
     * Returns whether the current connection is metered (paid by traffic).
     *
     * @param context the context
     * @return true when metered
     */
    public static boolean getHwMeteredHint(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        return manager != null && manager.isActiveNetworkMetered();
    }
}
