/*
 * Listens for gimbal connection changes and mirrors them into the story controller. Every callback
 * returns early once the controller's context is null. Toasts, status reports and UI updates
 * happen only while story is active. Disconnect and connect failure clear the controller's gimbal
 * interface and movement executor whether or not story is active. A successful connection is
 * applied 300 ms later through a GimbalConnectedRunnable on the main handler, and a newer
 * connection replaces a pending one.
 */
package com.huawei.camera2.shared.story;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.utils.ReporterWrap;

final class StoryGimbalListener extends GimbalSdkService.GimbalConnectionListener {
    final StoryController outer;
    /**
     * Latest deferred connect task, kept so a later onConnected or applyConnected can remove it
     * from the main handler.
     */
    private GimbalConnectedRunnable pendingConnect;

    @Override
    public void onDisconnected() {
        StoryController toplvclass = this.outer;
        if (toplvclass.context == null) {
            return;
        }

        if (toplvclass.storyActive) {
            toplvclass.platformService.getService(TipsPlatformService.class)
                    .showToast(toplvclass.context.getString(2131886927), 3000);
            // Status codes reported by this listener: 0 connecting, 1 connected, 2 disconnected, 3
            // connect failed.
            ReporterWrap.reportGimbalConnectionStatus(toplvclass.mode.getModeName(), 2);
            toplvclass.updateUiByGimbalStatus(false, true);
        }

        // Cleared whenever the context check passes, even outside story, so no old interface is
        // left in the controller.
        toplvclass.gimbalCommandInterface = null;
        toplvclass.updateMovementExecutor(null);
    }

    @Override
    public void onConnectFailed() {
        StoryController toplvclass = this.outer;
        if (toplvclass.context == null) {
            return;
        }

        if (toplvclass.storyActive) {
            toplvclass.platformService.getService(TipsPlatformService.class)
                    .showToast(toplvclass.context.getString(2131886924), 3000);
            toplvclass.updateUiByGimbalStatus(false, true);
            ReporterWrap.reportGimbalConnectionStatus(toplvclass.mode.getModeName(), 3);
        }

        toplvclass.gimbalCommandInterface = null;
        toplvclass.updateMovementExecutor(null);
    }

    @Override
    public void onConnected(GimbalCommandInterface gci) {
        StoryController toplvclass = this.outer;
        if (toplvclass.context == null) {
            return;
        }

        if (toplvclass.storyActive) {
            // Cancels an earlier pending connect, so after quick reconnects only the latest
            // interface is applied.
            if (pendingConnect != null) {
                toplvclass.mainHandler.removeCallbacks(pendingConnect);
            }
            pendingConnect = new GimbalConnectedRunnable(this, gci);
            // The interface is applied 300 ms later on the main handler rather than inside this
            // callback.
            toplvclass.mainHandler.postDelayed(pendingConnect, 300L);
        }
    }

    @Override
    public void onConnecting() {
        StoryController toplvclass = this.outer;
        if (toplvclass.context == null) {
            return;
        }

        if (toplvclass.storyActive) {
            toplvclass.platformService.getService(TipsPlatformService.class)
                    .showToast(toplvclass.context.getString(2131886926), 3000);
            ReporterWrap.reportGimbalConnectionStatus(toplvclass.mode.getModeName(), 0);
        }

    }

    StoryGimbalListener(StoryController toplvclass) {
        super();
        this.outer = toplvclass;
    }

    /**
     * Runs from the posted task. It marks the UI as connected, stores the interface and rebuilds
     * the movement executor from it, then reports status 1.
     */
    public static void applyConnected(StoryGimbalListener listener, GimbalCommandInterface gci) {
        StoryGimbalListener parent = listener;
        StoryController toplvclass = parent.outer;
        toplvclass.updateUiByGimbalStatus(true, true);
        toplvclass.gimbalCommandInterface = gci;
        toplvclass.updateMovementExecutor(toplvclass.gimbalCommandInterface);
        ReporterWrap.reportGimbalConnectionStatus(toplvclass.mode.getModeName(), 1);
        // Removes any copy of the pending task still queued on the handler.
        toplvclass.mainHandler.removeCallbacks(parent.pendingConnect);
    }
}
