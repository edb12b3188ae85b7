/*
 * Relays the camera close event to every registered device callback. Being a callback itself, it
 * can be registered elsewhere to fan the event out.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.CameraDeviceService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultCameraDeviceService extends CameraDeviceService.CameraDeviceCallback
    implements CameraDeviceService {
    private List<CameraDeviceCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void onCloseCamera() {
        for (CameraDeviceCallback callback : callbacks) {
            callback.onCloseCamera();
        }
    }

    @Override
    public void addCallback(CameraDeviceCallback callback) {
        // Skips a callback already in the list, so it is not told twice about one close.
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
