/*
 * Relays exposure-persist results to every registered ExposurePersistListener in registration
 * order, acting as both the service and a listener.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.ExposureService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcaster implementation of ExposureService
 */
public final class ExposurePersistBroadcaster extends ExposureService.ExposurePersistListener implements ExposureService {

    private CopyOnWriteArrayList<ExposurePersistListener> listeners = new CopyOnWriteArrayList<ExposurePersistListener>();

    @Override
    public void addExposurePersistListener(ExposurePersistListener listener) {
        // The duplicate check keeps each listener in the list once.
        if (this.listeners.contains(listener)) {
            return;
        }
        this.listeners.add(listener);
    }

    @Override
    public void removeExposurePersistListener(ExposurePersistListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onExposurePersist(boolean captureRes) {
        // The same boolean is passed unchanged to each listener, over a snapshot of the list.
        for (ExposurePersistListener listener : this.listeners) {
            listener.onExposurePersist(captureRes);
        }
    }
}
