/*
 * Reacts to package install, removal and replacement broadcasts for one specific package. When
 * camera plugin support is enabled, it asks the ExternalPluginManager singleton to handle the
 * change through onPackageChanged.
 */
package com.huawei.camera2.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.camera2.plugin.mode.ExternalPluginManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

public class CameraPluginInstallListener extends BroadcastReceiver {

    /**
     * Matched against getDataString(), which for package broadcasts is a package: URI, so only
     * that exact package name triggers a refresh.
     */
    private static final String PACKAGE_IS_CAMERA = "package:com.huawei.camera";

    private static final String TAG = CameraPluginInstallListener.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or action ends processing before any manager call.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        if (!AppUtil.isCameraPluginSupport()) {
            Log.debug(TAG, "isCameraPluginSupport = false");
            return;
        }
        Log.debug(TAG, "onReceive " + intent.getDataString() + " " + intent.getAction());
        // All three actions lead to the same onPackageChanged call, so one app update that
        // delivers several of them can trigger it repeatedly.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && PACKAGE_IS_CAMERA.equals(intent.getDataString())) {
            ExternalPluginManager.getInstance(context).onPackageChanged();
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && PACKAGE_IS_CAMERA.equals(intent.getDataString())) {
            ExternalPluginManager.getInstance(context).onPackageChanged();
        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) && PACKAGE_IS_CAMERA.equals(intent.getDataString())) {
            ExternalPluginManager.getInstance(context).onPackageChanged();
        }
    }

}
