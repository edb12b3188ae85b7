package com.huawei.camera2.function.location;

import app.location.GpsState;

/**
 * Actions driven by the GpsState machine to start and stop provider updates.
 */
public interface GpsManager {
    void startRequestLocation();

    void stopRequestLocation(boolean isStartPreviewFinished);

    void switchState(GpsState gpsState);
}
