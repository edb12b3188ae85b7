package com.huawei.camera2.function.location;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 * Click OK button to turn on location recording.
 */
public final class LocationOnRunnable implements Runnable {

    /**
     * Holds the callback to reach the controller's UI service.
     */
    public final RestoreLocationDialogController.RestoreItemCallback callback;

    /**
     * LocationOnRunnable constructor
     *
     * @param callback restore item callback.
     */
    public LocationOnRunnable(RestoreLocationDialogController.RestoreItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Enables the LOCATION feature through the UI service.
        callback.controller.uiService.setFeatureValue(FeatureId.LOCATION, "on", true, true);
    }
}
