/*
 * Handles plugin-market broadcasts: an add action reads the "modeName" extra and passes it to
 * BundleController.showPlugin, a directory-removal action is only logged, and any other action is
 * logged as an error.
 */
package com.huawei.camera2.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.bundle.BundleController;
import com.huawei.camera2.utils.Log;
import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;

public class PluginInstallReceiver extends BroadcastReceiver {
    private static final String TAG = PluginInstallReceiver.class.getSimpleName();

    /**
     * Supplied by the creator and used only for the add action.
     */
    private BundleController bundleController;

    public PluginInstallReceiver(BundleController bundleController) {
        this.bundleController = bundleController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Action and extras are read through the SafeIntent and SafeBundle wrappers instead of the
        // raw intent.
        SafeIntent safeIntent = new SafeIntent(intent);
        String action = safeIntent.getAction();
        if (action == null) {
            return;
        }

        Log.debug(TAG, "onReceive action is = {}", safeIntent.getAction());

        if (action.equals("com.huawei.action_MODE_PLUGIN_ADD")) {
            doActionPluginAdd(safeIntent);
        } else if (action.equals("com.huawei.action_MODE_PLUGIN_DIRECTORY_REMOVE")) {
            Log.debug(TAG, "plugin directory is deleted");
        } else {
            Log.error(TAG, "No action match");
        }
    }

    private void doActionPluginAdd(SafeIntent safeIntent){
        Log.debug(TAG, "add plugin mode in plugin market");
        SafeBundle safeBundle = new SafeBundle(safeIntent.getExtras());
        // No check is made on the extra, so a missing "modeName" passes null to showPlugin.
        String modeName = safeBundle.getString("modeName");
        bundleController.showPlugin(modeName);
    }
}
