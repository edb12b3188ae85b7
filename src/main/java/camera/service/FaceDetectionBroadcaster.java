/*
 * Relays face detection changes to every registered FaceDetectionChangedCallback in registration
 * order. It acts as both the service and a callback, passing the largest face rectangle and the
 * face statistics on unchanged.
 */
package camera.service;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import com.huawei.camera2.api.platform.service.FaceDetectionService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcaster implementation
 */
public final class FaceDetectionBroadcaster extends FaceDetectionService.FaceDetectionChangedCallback implements FaceDetectionService {
    private CopyOnWriteArrayList<FaceDetectionChangedCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addFaceDetectionChangedCallback(FaceDetectionChangedCallback callback) {
        // Registering an existing callback returns early, so it is not notified twice.
        if (callbacks.contains(callback)) {
            return;
        }

        callbacks.add(callback);
    }

    @Override
    public void removeFaceDetectionChangedCallback(FaceDetectionChangedCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onBiggestFaceRectChanged(Rect rect) {
        // Every callback receives the same Rect object, so a change one callback makes to it is
        // seen by the callbacks after it.
        for (FaceDetectionChangedCallback callback : callbacks) {
            callback.onBiggestFaceRectChanged(rect);
        }
    }

    @Override
    public void onFaceStatisticsChanged(Face[] faces) {
        // The same array reference is shared by all callbacks, so changing its elements affects
        // later callbacks in the loop.
        for (FaceDetectionChangedCallback callback : callbacks) {
            callback.onFaceStatisticsChanged(faces);
        }
    }
}
