package com.huawei.camera2.function.location;

/**
 * Passes each accepted fix on to LocationController.applyLocation for the controller.
 */
public final class LocationUpdateForwarder implements GpsListener.OnLocationUpdatedListener {
    public final LocationController controller;

    public LocationUpdateForwarder(LocationController controller) {
        this.controller = controller;
    }

    @Override
    public void onUpdated() {
        LocationController.applyLocation(controller);
    }
}
