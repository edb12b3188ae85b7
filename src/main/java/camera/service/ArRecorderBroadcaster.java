/*
 * Fans each AR recorder request out to every registered ArRecorderCallback. The class is both the
 * service that callers invoke and a callback itself, so a call such as capture, pause or
 * stopCapture on it is repeated, with the same arguments, on each registered callback in
 * registration order. Orientation freeze and unfreeze calls go only to registered callbacks that
 * also implement OrientationFreezer. The callback list is the only state the methods share.
 */
package camera.service;

import com.huawei.camera2.api.internal.OrientationFreezer;
import com.huawei.camera2.api.platform.service.ArRecorderService;
import com.huawei.camera2.captureflow.CaptureListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcast implementation of ArRecorderService
 */
public final class ArRecorderBroadcaster extends ArRecorderService.ArRecorderCallback implements ArRecorderService, OrientationFreezer {

    /**
     * Loops iterate over a snapshot of this list taken when they start, so a callback that adds or
     * removes callbacks during a broadcast does not disturb that loop; the change takes effect
     * from the next broadcast.
     */
    private CopyOnWriteArrayList<ArRecorderCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addCallback(ArRecorderCallback callback) {
        // The contains check (by equals) keeps each callback in the list at most once, so
        // registering it twice does not make it receive every call twice.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void removeCallback(ArRecorderCallback callback) {
        // Removing a callback that was never added leaves the list unchanged.
        this.callbacks.remove(callback);
    }

    @Override
    public void stopCapture(RecorderListener listener) {
        for (ArRecorderCallback callback : callbacks) {
            callback.stopCapture(listener);
        }
    }

    @Override
    public void onRecordProcessFailed() {
        for (ArRecorderCallback callback : callbacks) {
            callback.onRecordProcessFailed();
        }
    }

    @Override
    public void capture() {
        for (ArRecorderCallback callback : callbacks) {
            callback.capture();
        }
    }

    @Override
    public void pause() {
        for (ArRecorderCallback callback : callbacks) {
            callback.pause();
        }
    }

    @Override
    public void resume() {
        for (ArRecorderCallback callback : callbacks) {
            callback.resume();
        }
    }

    @Override
    public void preCapture() {
        for (ArRecorderCallback callback : callbacks) {
            callback.preCapture();
        }
    }

    @Override
    public void preCaptureCancel() {
        for (ArRecorderCallback callback : callbacks) {
            callback.preCaptureCancel();
        }
    }

    @Override
    public void capture(boolean stopRecord) {
        for (ArRecorderCallback callback : callbacks) {
            callback.capture(stopRecord);
        }
    }

    @Override
    public void takePicture(CaptureListener.TextureSaveListener listener) {
        for (ArRecorderCallback callback : callbacks) {
            callback.takePicture(listener);
        }
    }

    @Override
    public void freezeOrientation(int degree) {
        for (ArRecorderCallback callback : callbacks) {
            // Callbacks that do not implement OrientationFreezer are skipped, so with none of that
            // kind registered the call does nothing.
            if (callback instanceof OrientationFreezer) {
                ((OrientationFreezer) callback).freezeOrientation(degree);
            }
        }
    }

    @Override
    public void unfreezeOrientation() {
        for (ArRecorderCallback callback : callbacks) {
            if (callback instanceof OrientationFreezer) {
                ((OrientationFreezer) callback).unfreezeOrientation();
            }
        }
    }
}
