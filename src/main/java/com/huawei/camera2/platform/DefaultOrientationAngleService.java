/*
 * Relays orientation angle and raw sensor readings, which the class receives as an
 * OrientationAngleCallback itself, to every registered callback. Registering twice keeps one
 * entry, and the copy-on-write list lets callbacks unregister while being notified.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.OrientationAngleService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default implementation of orientation angle service
 *
 */
public class DefaultOrientationAngleService extends OrientationAngleService.OrientationAngleCallback implements OrientationAngleService {
    private final List<OrientationAngleCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addOrientationAngleCallback(OrientationAngleCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeOrientationAngleCallback(OrientationAngleCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onOrientationAngleChanged(int angle) {
        for (OrientationAngleCallback callback : callbacks) {
            callback.onOrientationAngleChanged(angle);
        }
    }

    @Override
    public void onSensorDataChanged(float x, float y, float z) {
        // The three readings are passed through unchanged, in the same x, y, z order.
        for (OrientationAngleCallback callback : callbacks) {
            callback.onSensorDataChanged(x, y, z);
        }
    }
}
