/*
 * Broadcasts each release call to every registered BitmapReleaseCallback in registration order,
 * acting both as the service and as a callback itself.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.BitmapReleaseService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcaster implementation of BitmapReleaseService
 */
public final class BitmapReleaseBroadcaster extends BitmapReleaseService.BitmapReleaseCallback implements BitmapReleaseService {
    /**
     * Iteration works on a snapshot, so changes made during release apply only to the next
     * broadcast.
     */
    private CopyOnWriteArrayList<BitmapReleaseCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addCallback(BitmapReleaseCallback callback) {
        // Skips a callback that is already registered, so it is released once per broadcast.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeCallback(BitmapReleaseCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void release() {
        for (BitmapReleaseCallback callback : callbacks) {
            callback.release();
        }
    }
}
