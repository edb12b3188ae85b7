/*
 * Relays orientation updates to registered listeners. The class is itself an orientation callback,
 * so the sensor side calls onOrientationAngleChanged or onSensorDataChanged on it, and each call
 * is passed on unchanged, in registration order, to every callback in the list.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.OrientationAngleService;

import java.util.concurrent.CopyOnWriteArrayList;

public final class OrientationAngleImpl extends OrientationAngleService.OrientationAngleCallback
        implements OrientationAngleService {

    /**
     * A copy-on-write list means dispatch iterates a snapshot, so listeners may unregister
     * themselves during a callback without disturbing the loop.
     */
    private final CopyOnWriteArrayList<OrientationAngleService.OrientationAngleCallback> callbacks
            = new CopyOnWriteArrayList<>();

    @Override
    public final void onOrientationAngleChanged(int angle) {
        for (OrientationAngleService.OrientationAngleCallback callback : callbacks) {
            callback.onOrientationAngleChanged(angle);
        }
    }

    @Override
    public final void onSensorDataChanged(float pitchAngle, float rollAngle, float azimuthAngle) {
        for (OrientationAngleService.OrientationAngleCallback callback : callbacks) {
            callback.onSensorDataChanged(pitchAngle, rollAngle, azimuthAngle);
        }
    }

    @Override
    public final void addOrientationAngleCallback(OrientationAngleService.OrientationAngleCallback callback) {
        // A callback that is already present is skipped, so it is not notified twice for one
        // event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public final void removeOrientationAngleCallback(OrientationAngleService.OrientationAngleCallback callback) {
        callbacks.remove(callback);
    }
}
