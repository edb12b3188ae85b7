/*
 * Preview session task for a dual-camera device: it accepts only a DualCameraDevice and always
 * builds the session from surface wrappers. execute checks the device type and the two required
 * preview surfaces. With the restart flag set it asks the device for a switch capture session;
 * without it, it uses the overridden createCaptureSession. Request cleanup and session-destroy
 * hooks do nothing.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.params.OutputConfiguration;

import app.camera.device.DualCameraDevice;

import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.Log;

/**
 * Twins single session task
 */
public final class TwinsSingleSessionTask extends PreviewSurfaceSessionTask
{
    private boolean restartInTwins;

    TwinsSingleSessionTask(AbstractSessionTask.SessionTaskConfig config, CameraInternalInterface cameraInterface,
                           SessionTaskStateCallBack listener, String tag, boolean restartSingleSessionInTwins)
    {
        super(config, cameraInterface, listener, tag);
        this.restartInTwins = restartSingleSessionInTwins;
    }

    /**
     * True only for a non-null DualCameraDevice; the other two cases log which check failed.
     */
    private static boolean checkPhysicalDevice(RealDevice device)
    {
        String errorMessage = "";
        if (device == null)
        {
            errorMessage = "error device null";
        }
        else if (!(device instanceof DualCameraDevice))
        {
            errorMessage = "error device " + device;
        }
        else
        {
            return true;
        }
        Log.error("o", errorMessage);
        return false;
    }

    @Override
    public final boolean execute(RealDevice device)
    {
        if (!checkPhysicalDevice(device))
        {
            return false;
        }

        // Stored before the surface check so the inherited onPreviewSurfaceReady can re-create the
        // session on this device later.
        this.device = device;
        if (!hasRequiredSurfaces(surfaces))
        {
            return false;
        }

        Log.debug("o", "isRestartSingleSessionInTwins = " + this.restartInTwins);
        if (this.restartInTwins)
        {
            if (!(device instanceof DualCameraDevice))
            {
                Log.error("o", "deviceParam is not RealDeviceTwinsPhysical");
            }
            else
            {
                Log log = Log.begin("o", null, "dualphy-createSingleSession");
                ((DualCameraDevice) device).createSwitchCaptureSession(this.surfaces, this.configHandler, this.handler);
                log.end();
            }
        }
        else
        {
            createCaptureSession(device);
        }

        return true;
    }

    /**
     * Overrides the parent so the FeatureSupport choice and the output-configuration rebuild are
     * skipped. The inherited onPreviewSurfaceReady also lands here and re-checks the device type.
     */
    @Override
    protected final void createCaptureSession(RealDevice device)
    {
        if (!checkPhysicalDevice(device))
        {
            return;
        }
        device.createCaptureSessionBySurfaceWrap(surfaces, configHandler, handler);
    }

    @Override
    public final void removeSurfaceFromRequest()
    {
    }

    @Override
    public final void onCaptureSessionDestroy()
    {
    }

    @Override
    public final boolean prepare()
    {
        return true;
    }

    @Override
    public final OutputConfiguration getOutputConfiguration()
    {
        return outputConfiguration;
    }
}
