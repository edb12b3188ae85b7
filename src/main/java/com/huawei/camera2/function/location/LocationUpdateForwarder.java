package com.huawei.camera2.function.location;

/**
 * Passes each accepted fix on to LocationFunction2.applyLocation for the controller.
 */
public final class LocationUpdateForwarder implements GpsListener.OnLocationUpdatedListener {
    public final LocationFunction2 controller;

    public LocationUpdateForwarder(LocationFunction2 controller) {
        this.controller = controller;
    }

    @Override
    public void onUpdated() {
        LocationFunction2.applyLocation(controller);
    }
}
