/*
 * Runs a capture-session task that accepts only a twin physical device and chooses between a
 * single session and a surface-wrapped session. execute checks the device, stores it in the
 * inherited device field, and returns false when the required surfaces are missing. Otherwise the
 * restart flag given to the constructor decides which creation path runs. Both paths use the
 * inherited surfaces and handlers, and execute returns true whatever the chosen path does.
 */
package com.huawei.camera2.impl.cameraservice.session;

import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.device.RealDeviceTwinsPhysical;
import com.huawei.camera2.impl.cameraservice.utils.Log;

public class SessionTaskWithTwoOutputsPhysical extends PreviewSurfaceSessionTask {
    private static final String TAG = "CSI_" + SessionTaskWithTwoOutputsPhysical.class.getSimpleName();

    /**
     * Fixed at construction; when true, execute calls createSingleSession on the twin device
     * instead of createCaptureSessionBySurfaceWrap.
     */
    private boolean isRestartSingleSessionInTwins;

    SessionTaskWithTwoOutputsPhysical(SessionTaskConfig sessionTaskConfig, CameraInternalInterface cameraInternalInterface,
                                      SessionTaskStateCallBack sessionFinishCallBack, String currentMode,
                                      boolean isRestartSingleSessionInTwins) {
        super(sessionTaskConfig, cameraInternalInterface, sessionFinishCallBack, currentMode);
        this.isRestartSingleSessionInTwins = isRestartSingleSessionInTwins;
    }

    private boolean validDevice(RealDevice device) {
        if (device == null) {
            Log.error(TAG,
                    "#camerasession# ", "error device null");
            return false;
        }
        // Any other RealDevice subtype is rejected, so neither creation path runs on it.
        if (!(device instanceof RealDeviceTwinsPhysical)) {
            Log.error(TAG,
                    "#camerasession# ", "error device " + device);
            return false;
        }
        return true;
    }

    @Override
    protected void createCaptureSession(RealDevice deviceIn) {
        if (validDevice(deviceIn)) {
            deviceIn.createCaptureSessionBySurfaceWrap(surfaces, configHandler, handler);
        }
    }

    @Override
    public boolean execute(RealDevice deviceIn) {
        if (!validDevice(deviceIn)) {
            return false;
        }
        // The device is stored before the surface check, so it stays set even when execute then
        // returns false.
        device = deviceIn;
        if (!hasRequiredSurfaces(surfaces)) {
            return false;
        }
        Log.info(TAG, "isRestartSingleSessionInTwins = "
                + isRestartSingleSessionInTwins);
        if (isRestartSingleSessionInTwins) {
            doJobForSingleSession(deviceIn);
        } else {
            createCaptureSession(deviceIn);
        }

        return true;
    }

    private void doJobForSingleSession(RealDevice deviceIn) {
        // Repeats the type check that execute has already passed; it guards the cast below.
        if (!(deviceIn instanceof RealDeviceTwinsPhysical)) {
            Log.error(TAG, "deviceParam is not RealDeviceTwinsPhysical");
            return;
        }
        Log.begin(TAG, "dualphy-createSingleSession");
        ((RealDeviceTwinsPhysical) deviceIn).
                createSingleSession(surfaces, configHandler, handler);
        Log.end(TAG, "dualphy-createSingleSession");
    }
}
