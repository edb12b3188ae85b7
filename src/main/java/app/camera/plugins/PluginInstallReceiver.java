/*
 * Handles plugin-market broadcasts. The add action reads "modeName" from the extras and asks the
 * BundleController to show that plugin. The directory-remove action is only logged, and any other
 * action is logged as an error.
 */
package app.camera.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.bundle.BundleController;
import com.huawei.camera2.utils.Log;
import com.huawei.secure.android.common.intent.SafeIntent;

import intents.BundleReader;

/**
 * receive the broadcast from plug-in market, add plug-in by received modeName
 */
public final class PluginInstallReceiver extends BroadcastReceiver {
    /**
     * Supplied through the constructor and used only when an add broadcast arrives.
     */
    private BundleController bundleController;

    public PluginInstallReceiver(BundleController bundleController) {
        this.bundleController = bundleController;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // The raw intent is wrapped in SafeIntent before its action and extras are read.
        SafeIntent safeIntent = new SafeIntent(intent);
        String action = safeIntent.getAction();
        if (action == null) {
            return;
        }

        Log.debug("i", "onReceive action is = {}", new String[]{safeIntent.getAction()});
        if (action.equals("com.huawei.action_MODE_PLUGIN_ADD")) {
            // add plugin mode in plugin market
            Log.debug("i", "add plugin mode in plugin market");
            BundleReader reader = new BundleReader(safeIntent.getExtras());
            // If the extra is absent, the value read here is passed on to showPlugin unchanged.
            String modeName = reader.getString("modeName");
            bundleController.showPlugin(modeName);
        } else if (action.equals("com.huawei.action_MODE_PLUGIN_DIRECTORY_REMOVE")) {
            // plugin directory is deleted
            Log.debug("i", "plugin directory is deleted");
        } else {
            Log.error("i", "No action match");
        }
    }
}
