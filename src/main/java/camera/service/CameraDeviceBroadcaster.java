/*
 * Notifies every registered CameraDeviceCallback when the camera closes; the class is both the
 * service and a callback, and its list of callbacks is its only state.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.CameraDeviceService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcaster implementation of CameraDeviceService
 */
public final class CameraDeviceBroadcaster extends CameraDeviceService.CameraDeviceCallback implements CameraDeviceService {

    private CopyOnWriteArrayList<CameraDeviceCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void onCloseCamera() {
        // Callbacks are called in registration order over a snapshot of the list.
        for (CameraDeviceCallback callback : callbacks) {
            callback.onCloseCamera();
        }
    }

    @Override
    public void addCallback(CameraDeviceCallback callback) {
        // A repeated registration returns early, so onCloseCamera reaches each callback once.
        if (callbacks.contains(callback)) {
            return;
        }

        callbacks.add(callback);
    }

    @Override
    public void removeCallback(CameraDeviceCallback callback) {
        callbacks.remove(callback);
    }
}
