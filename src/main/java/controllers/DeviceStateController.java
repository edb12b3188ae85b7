package controllers;

import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.utils.Log;

/**
 * Controller of the device state sensors, kept by the camera module from start to destroy; it is paused with the
 * camera and released on destroy.
 */
public final class DeviceStateController {
    private static final String TAG = "DeviceStateController";

    private Context context;

    private Bus bus;

    private PlatformService platformService;

    private boolean isPaused;

    /**
     * Creates the controller.
     *
     * @param context the application context
     * @param bus the camera's event bus
     * @param platformService the platform service
     */
    public DeviceStateController(Context context, Bus bus, PlatformService platformService) {
        this.context = context;
        this.bus = bus;
        this.platformService = platformService;
    }

    /**
     * Pauses the controller with the camera.
     */
    public void pause() {
        isPaused = true;
        Log.debug(TAG, "pause");
    }

    /**
     * Releases the controller.
     */
    public void destroy() {
        // Logged before the references are dropped; isPaused is never reset, so it shows whether
        // pause ran first.
        Log.debug(TAG, "destroy, paused=" + isPaused);
        // The fields are null after destroy and no method sets them again, so the controller
        // cannot be reused.
        context = null;
        bus = null;
        platformService = null;
    }
}
