/*
 * Relays alpha values for swipe-to-full-screen progress to every registered callback in
 * registration order; the class is both the service and a callback.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.SwipeFullScreeProgressService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcaster implementation of swipe full screen progress
 */
public final class SwipeFullScreenProgressBroadcaster extends SwipeFullScreeProgressService.SwipeFullScreeProgressCallback implements SwipeFullScreeProgressService {
    private CopyOnWriteArrayList<SwipeFullScreeProgressCallback> callbacks = new CopyOnWriteArrayList<>();
    @Override
    public void addSwipeFullScreenProgressCallback(SwipeFullScreeProgressCallback callback) {
        // Duplicate registrations are ignored, so each callback receives each alpha once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removeSwipeFullScreenProgressCallback(SwipeFullScreeProgressCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSetAlpha(float alpha) {
        // The alpha is passed on unchanged, without clamping or checking its range.
        for (SwipeFullScreeProgressCallback callback : callbacks) {
            callback.onSetAlpha(alpha);
        }
    }
}
