/*
 * Sends the system broadcast that shows or hides the camera status-bar capsule, and checks whether
 * the active network is Wi-Fi. Both are stateless static helpers that depend only on the Context
 * passed in, so they can be called in any order.
 */
package com.huawei.camera.controller.hm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;

/**
 * Hm Camera ux util
 *
 */
public class HmCameraUxUtil {

    private static final String TAG = "HmCameraUxUtil";

    private static final String ACTION_NOTIFY_CAMERA_CAPSULE_STATUS_BAR =
            "com.android.server.action.CAMERA_CAPSULE_STATUS_BAR";

    private static final String CAMERA_STATE = "camera_state";

    private static final String IS_ACCUSED = "is_accused";

    private static final String PERMISSION_BROADCAST_CAMERA_CAPSULE_STATUS_BAR =
            "com.huawei.permission.BackgroundCameraModeLayout";

    private HmCameraUxUtil() {
    }

    /**
     * Controls the capsule display.
     * @param context context
     * @param show show capsule or not
     */
    public static void controlCapsuleDisplay(Context context, boolean show) {
        // A null context is silently ignored, so callers need no guard of their own and no
        // broadcast is sent.
        if (context == null) {
            return;
        }

        Log.info(TAG, "controlCapsuleDisplay:" + show);
        Intent intent = new Intent();
        // The boolean goes out as an int extra: show=true sends camera_state 1, false sends 0;
        // is_accused is always false here.
        intent.putExtra(CAMERA_STATE, show ? 1: 0);
        intent.putExtra(IS_ACCUSED, false);
        intent.setAction(ACTION_NOTIFY_CAMERA_CAPSULE_STATUS_BAR);
        // Only receivers holding this permission get the broadcast, so a receiver without it never
        // sees the capsule update.
        context.sendBroadcast(intent, PERMISSION_BROADCAST_CAMERA_CAPSULE_STATUS_BAR);
    }

    /**
     * if Wi-Fi network is connected
     * @param context ContextImpl
     * @return If true, indicates that connected. Otherwise, indicates disconnected.
     */
    public static boolean isWifiConnected(@NonNull Context context) {
        Object connService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service lookup yields anything other than a ConnectivityManager, including null,
        // the device is reported as not on Wi-Fi.
        if (!(connService instanceof ConnectivityManager)) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) connService;
        Network network = connectivityManager.getActiveNetwork();
        // getActiveNetwork can return null when nothing is connected; the null capabilities check
        // below covers that case and returns false.
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        // Both plain Wi-Fi and Wi-Fi Aware transports count as connected.
        return networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE));
    }
}
