/*
 * Relays the plugin manager's current-mode attach events to a ModePluginManager, reading and
 * driving its shared fields: the core-functions runnable, the camera controller, the current
 * plugin and the list of active listeners. When attach starts it may rebuild the camera session,
 * then sends the add-state, activation and per-listener notifications for the current plugin. When
 * attach completes it posts the mode change, updates the provider and records the current plugin
 * as the restored one.
 */
package app.camera.plugins;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.utils.Log;

final class CurrentModeAttachAdapter implements PluginManagerInterface.CurrentModeAttachListener {
    final ModePluginManager modeManagerRef;

    final boolean restoreOnAttach;

    CurrentModeAttachAdapter(ModePluginManager modeManager) {
        modeManagerRef = modeManager;
        // Always true, so every activation sent from onCurrentModeAttachStarted passes this flag
        // to notifyModeActive.
        restoreOnAttach = true;
    }

    @Override
    public void onCoreFunctionsAttached() {
        // With no runnable registered on the manager there is nothing to run, so the event is
        // ignored.
        if (modeManagerRef.coreFunctionsAttachedListener == null) {
            return;
        }
        Log.debug("l", "onCoreFunctionsAttached");
        modeManagerRef.coreFunctionsAttachedListener.run();
    }

    @Override
    public void onCurrentModeAttachCompleted() {
        modeManagerRef.postNotifyCurrentModeChanged();
        modeManagerRef.updateTopModeToProvider();
        // Runs only after the change notification and provider update, and stores the plugin that
        // just finished attaching as the restored one.
        ModePluginManager.setRestoredModePlugin(modeManagerRef, modeManagerRef.currentModePlugin);
    }

    @Override
    public void onCurrentModeAttachStarted() {
        // When a refresh is needed, the camera session is destroyed before the new mode activates,
        // and a new one is created for it. This happens only when the controller is a CameraService.
        if (modeManagerRef.cameraController instanceof CameraService
            && ModePluginManager.shouldForceCreateSession(modeManagerRef)) {
            Log.info("l", "destroy session ahead");
            ((CameraService) modeManagerRef.cameraController).destroySession();
            ((CameraService) modeManagerRef.cameraController).forceCreateSession();
        }
        // 通知模式状态，入场中
        modeManagerRef.notifyModeAddStateCallback(modeManagerRef.currentModePlugin);
        ModePluginManager.notifyModeActive(modeManagerRef, modeManagerRef.currentModePlugin, restoreOnAttach);
        // 通知状态为激活的listener，当前plugin被激活
        for (PluginManagerInterface.CurrentModeActiveListener listener : modeManagerRef.currentModeActiveListeners) {
            listener.onCurrentModeActive(modeManagerRef.currentModePlugin);
        }
    }
}
