/*
 * Adapts the plugin manager's current-mode-destroyed callback to CameraContainer. Each destroyed
 * mode is forwarded, together with the container given at construction, to the static
 * handleCurrentModeDestroyed.
 */
package app.ui.container;

import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;

public final class CurrentModeDestroyedRelay implements PluginManagerInterface.CurrentModeDestroyedListener {
    public final CameraContainer cameraContainer;

    public CurrentModeDestroyedRelay(CameraContainer cameraContainer) {
        this.cameraContainer = cameraContainer;
    }

    @Override
    public void onCurrentModeDestroyed(ModePluginWrap modePluginWrap) {
        CameraContainer.handleCurrentModeDestroyed(this.cameraContainer, modePluginWrap);
    }
}
