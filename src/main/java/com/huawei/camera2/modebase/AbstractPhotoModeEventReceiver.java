package com.huawei.camera2.modebase;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * Receives the bus events a photo mode reacts to while it is active and hands them to the mode:
 * the camera service becoming available and the device orientation.
 */
public final class AbstractPhotoModeEventReceiver {
    private final AbstractPhotoMode photoMode;

    AbstractPhotoModeEventReceiver(AbstractPhotoMode photoMode) {
        this.photoMode = photoMode;
    }

    /**
     * Starts receiving the events.
     *
     * @param bus the event bus
     */
    void init(Bus bus) {
        bus.register(this);
    }

    /**
     * Stops receiving the events.
     *
     * @param bus the event bus
     */
    void destroy(Bus bus) {
        bus.unregister(this);
    }

    /**
     * Passes the camera service availability to the mode.
     *
     * @param cameraServiceAvailable the event
     */
    @Subscribe(sticky = true)
    public void onCameraAvailable(@NonNull CameraEvent.CameraServiceAvailable cameraServiceAvailable) {
        photoMode.onCameraAvailable(cameraServiceAvailable);
    }

    /**
     * Passes the device orientation to the mode.
     *
     * @param orientationChanged the event
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        photoMode.onOrientationChanged(orientationChanged);
    }
}
