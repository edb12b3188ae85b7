/*
 * Runnable posted by ModesChangedListener to the UI thread; it refreshes the controller's tabs
 * only once built-in plugins are loaded, and otherwise logs and drops that change.
 */
package com.huawei.camera2.controller;

import com.huawei.camera2.utils.Log;

final class RefreshTabsTask implements Runnable {
    final ModesChangedListener listener;

    RefreshTabsTask(ModesChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ModesChangedListener modesChangedListener = this.listener;
        if (modesChangedListener.controller.pluginManager.isBuiltinPluginsLoaded()) {
            modesChangedListener.controller.refreshTabs();
        } else {
            Log.debug(ModeTabBarController.TAG, "refresh ignored, isBuiltinPluginsLoaded=false");
        }
    }
}
