/*
 * Preview state callback bound to one mode plugin and its ModePluginManager. On the first preview
 * after a restart, if the manager has no first HAL result yet, it runs first-preview handling,
 * opens the UI-ready signal and passes both result flags to surface update processing.
 */
package app.camera.plugins;

import app.mode3.ModePluginWrap;

import com.huawei.camera2.api.plugin.core.Mode;

final class RestartPreviewCallback extends Mode.CaptureFlow.PreviewStateCallback {
    final ModePluginManager modeManagerRef;

    final ModePluginWrap modePlugin;

    RestartPreviewCallback(ModePluginManager modeManager, ModePluginWrap modePlugin) {
        super();
        modeManagerRef = modeManager;
        this.modePlugin = modePlugin;
    }

    @Override
    public void onRestartFirstPreviewArrived() {
        // Once the manager holds a first HAL result, later restart previews do nothing here.
        if (!modeManagerRef.firstHalResult) {
            modeManagerRef.handleFirstPreviewArrived();
            // open when first preview frame arrive
            modeManagerRef.uiReadySignal.open();
            // notify ui to change first preview frame ui
            ModePluginManager.onSurfaceUpdatedProcess(modeManagerRef, modePlugin, modeManagerRef.firstHalResult,
                modeManagerRef.firstSdkResult);
        }
    }
}
