/*
 * Listens for package added, removed and replaced broadcasts and tells PluginMarketManager about a
 * change when the broadcast concerns one specific package. Broadcasts for other packages or other
 * actions are ignored. Nothing happens when camera plugins are not supported.
 */
package app.camera.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.mode3.PluginMarketManager;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * BroadcastReceiver use for plug-in install and exit of camera plug-in application.
 */
public final class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Missing context, intent or action ends handling early, since every branch below needs
        // all three.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        // The support check runs before logging, so unsupported devices return without further
        // work.
        if (!AppUtil.isCameraPluginSupport()) {
            Log.debug("g", "isCameraPluginSupport = false");
            return;
        }
        Log.debug("g", "onReceive " + intent.getDataString() + " " + intent.getAction());
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // The data string is compared in its full "package:" URI form. Each broadcast carries
            // one action, so at most one of the three branches fires.
            if ("package:com.huawei.camera".equals(intent.getDataString())) {
                PluginMarketManager.getInstance(context).onPackageChanged();
            }
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if ("package:com.huawei.camera".equals(intent.getDataString())) {
                PluginMarketManager.getInstance(context).onPackageChanged();
            }
        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            if ("package:com.huawei.camera".equals(intent.getDataString())) {
                PluginMarketManager.getInstance(context).onPackageChanged();
            }
        }
    }
}
