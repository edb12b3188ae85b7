/*
 * Hooks the temperature controller's capture callbacks into whichever mode becomes current, so
 * capture tracking and per-frame sensor checks follow each mode change.
 */
package mivovia.material;

import androidx.annotation.NonNull;

import app.mode3.ModePluginWrap;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CameraUtil;

final class ModeChangeRegistrar implements PluginManagerInterface.CurrentModeChangedListener
{
    final OverTemperatureController controller;

    ModeChangeRegistrar(OverTemperatureController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePlugin)
    {
        // A wrapper with no plugin has no mode to hook, so nothing is attached.
        if (modePlugin.getModePlugin() == null) {
            return;
        }

        Mode mode= modePlugin.getModePlugin().getMode();
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        // Lets the controller keep captureInProgress current; tips and temperature updates are
        // held back while a capture runs.
        captureFlow.addCaptureProcessCallback(this.controller.captureProcessCallback);

        // The preview callback feeds OverHotSensorTask, which can start the exit countdown, so it
        // is attached only where exiting the camera is supported.
        if (CameraUtil.isExitCameraSupported())
        {
            mode.getPreviewFlow().addCaptureCallback(this.controller.captureCallback);
        }
    }
}
