/*
 * Forwards available-mode change notifications from the plugin manager to the UI thread, where
 * RefreshTabsTask refreshes the controller's tabs; the controller's context is cast to Activity
 * for posting.
 */
package com.huawei.camera2.controller;

import android.app.Activity;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

final class ModesChangedListener implements PluginManagerInterface.AvailableModesChangedListener {
    final ModeTabBarController controller;

    ModesChangedListener(ModeTabBarController controller) {
        this.controller = controller;
    }

    @Override
    public void onModesChanged() {
        Log.debug(ModeTabBarController.TAG, " onModesChanged");
        ActivityUtil.runOnUiThread((Activity) this.controller.context, new RefreshTabsTask(this));
    }
}
