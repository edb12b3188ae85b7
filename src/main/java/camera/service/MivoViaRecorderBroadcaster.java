/*
 * Fans out recorder requests (enterEdit, stopCapture and capture) to every registered
 * RecorderCallback in registration order. The class is both the service and a callback, so calling
 * one of these methods on it repeats the call on each registered callback.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.MivoViaRecorderService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcast implementation of MivoViaRecorderService
 */
public final class MivoViaRecorderBroadcaster extends MivoViaRecorderService.RecorderCallback implements MivoViaRecorderService {

    private CopyOnWriteArrayList<RecorderCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addCallback(RecorderCallback callback) {
        // Adds a callback only if it is absent, so each one receives a call once.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeCallback(RecorderCallback callback) {
        this.callbacks.remove(callback);
    }

    @Override
    public void enterEdit(RecorderListener listener) {
        // Each callback is given the same RecorderListener instance; loops run over a snapshot of
        // the list.
        for (RecorderCallback callback : callbacks) {
            callback.enterEdit(listener);
        }
    }

    @Override
    public void stopCapture(RecorderListener listener) {
        for (RecorderCallback callback : callbacks) {
            callback.stopCapture(listener);
        }
    }

    @Override
    public void capture() {
        for (RecorderCallback callback : callbacks) {
            callback.capture();
        }
    }
}
