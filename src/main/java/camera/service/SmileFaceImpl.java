/*
 * Passes smile-detection events to registered callbacks, which are kept in a plain ArrayList that
 * rejects null and duplicates.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.SmileFaceService;

import java.util.ArrayList;

public final class SmileFaceImpl extends SmileFaceService.SmileFaceCallback implements SmileFaceService {

    private ArrayList<SmileFaceService.SmileFaceCallback> callbacks = new ArrayList<>(10);

    @Override
    public final void addSmileFaceCallback(SmileFaceService.SmileFaceCallback callback) {
        // A null or already-present callback returns early and leaves the list unchanged.
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    @Override
    public final void removeSmileFaceCallback(SmileFaceService.SmileFaceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public final void onSmileFaceDetected() {
        // Dispatch iterates a fresh copy, so a callback that registers or unregisters during
        // onSmileFaceDetected changes the original list without disturbing this loop or throwing
        // ConcurrentModificationException.
        ArrayList<SmileFaceService.SmileFaceCallback> curCallbacks = new ArrayList<>(10);
        curCallbacks.addAll(callbacks);
        for(SmileFaceService.SmileFaceCallback callback : curCallbacks) {
            callback.onSmileFaceDetected();
        }
    }
}
