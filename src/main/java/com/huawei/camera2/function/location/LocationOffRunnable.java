package com.huawei.camera2.function.location;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 * Turns off location recording when the restore dialog is not confirmed.
 */
public final class LocationOffRunnable implements Runnable {

    /**
     * Holds the callback to reach the controller's UI service.
     */
    public final RestoreLocationDialogController.RestoreItemCallback callback;

    /**
     * LocationOffRunnable constructor
     *
     * @param callback restore item callback.
     */
    public LocationOffRunnable(RestoreLocationDialogController.RestoreItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Disables the LOCATION feature through the UI service.
        callback.controller.uiService.setFeatureValue(FeatureId.LOCATION, "off", true, true);
    }
}
