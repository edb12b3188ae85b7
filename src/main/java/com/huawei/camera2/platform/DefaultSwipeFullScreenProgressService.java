/*
 * Forwards alpha changes from the full-screen swipe progress to registered listeners. The service
 * extends the callback type, and each onSetAlpha call reaches every listener in the order added.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.SwipeFullScreeProgressService;
import com.huawei.camera2.api.platform.service.SwipeFullScreeProgressService.SwipeFullScreeProgressCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * swipe fullscreen color seek bar progress change callback service
 *
 */
public class DefaultSwipeFullScreenProgressService extends SwipeFullScreeProgressCallback implements SwipeFullScreeProgressService {
    private List<SwipeFullScreeProgressCallback> callbackList = new CopyOnWriteArrayList<>();

    @Override
    public void addSwipeFullScreenProgressCallback(SwipeFullScreeProgressCallback callback) {
        // An equal callback is added only once; the check uses the list's equals-based contains.
        if (callbackList.contains(callback)) {
            return;
        }
        callbackList.add(callback);
    }

    @Override
    public void onSetAlpha(float alpha) {
        // Iterates a copy-on-write snapshot, so a listener may unregister during the call without
        // affecting this loop.
        for (SwipeFullScreeProgressCallback callback : callbackList) {
            callback.onSetAlpha(alpha);
        }
    }

    @Override
    public void removeSwipeFullScreenProgressCallback(SwipeFullScreeProgressCallback callback) {
        callbackList.remove(callback);
    }
}
