/*
 * Opens the plugin list activity of the camera's plugin market through an explicit intent carrying
 * a zone flag, and reports the action through ReporterWrap. If the activity cannot be found, a
 * warning is logged instead of an exception escaping.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

/**
 * Download helper
 *
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    /**
     * Instantiates a new DownloadHelper.
     */
    protected DownloadHelper() {
        // Throwing here keeps the class usable only through its static method, including for
        // subclasses calling this constructor.
        throw new UnsupportedOperationException();
    }

    /**
     * handleDownload
     *
     * @param context .
     */
    public static void handleDownload(@NonNull Context context) {
        Log.debug(TAG, "handleDownload");
        try {
            Intent intent = new Intent();
            // The intent names both an explicit component and an action string.
            intent.setComponent(
                    new ComponentName("com.huawei.camera", "com.huawei.pluginmarket.ui.activity.PluginListActivity"));
            intent.setAction("com.huawei.android.intent.action.LAUNCH_PLUGIN_MARKET");
            Bundle bundle = new Bundle();
            // Tells the launched activity whether the device is configured for the Chinese zone.
            bundle.putBoolean("isChinaZone", CustomConfigurationUtil.isChineseZone());
            intent.putExtras(bundle);
            Log.debug(TAG, "DownloadHelper context = " + context);
            Log.debug(TAG, "DownloadHelper context = " + context.getClassLoader());
            context.startActivity(intent);
            // Reached only when startActivity returns without throwing, so a failed launch is
            // never reported.
            ReporterWrap.atModeAction(2);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; the method then returns without reporting.
            Log.warn(TAG, "PluginListActivity is not exist");
        }
    }
}
