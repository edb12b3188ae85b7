/*
 * Relays blur lifecycle events to every registered BlurStatusCallback in registration order. It is
 * both the service and a callback, so the shown and hidden events, their completed variants and
 * hideBlurWithoutAnimation are each repeated unchanged on every registered callback.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.BlurStatusService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcaster implementation of BlurStatusService
 */
public final class BlurStatusBroadcaster implements BlurStatusService, BlurStatusService.BlurStatusCallback {
    /**
     * Snapshot iteration lets a callback unregister itself inside a blur event without breaking
     * the current loop.
     */
    private CopyOnWriteArrayList<BlurStatusCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void registerBlurStautsCallback(BlurStatusCallback callback) {
        // A callback already in the list is not added again, so it receives each event once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterBlurStatusCallback(BlurStatusCallback callback) {
        // Unregistering an unknown callback has no effect.
        callbacks.remove(callback);
    }

    @Override
    public void onBlurShown() {
        for (BlurStatusCallback callback : callbacks) {
            callback.onBlurShown();
        }
    }

    @Override
    public void onBlurHidden() {
        for (BlurStatusCallback callback : callbacks) {
            callback.onBlurHidden();
        }
    }

    @Override
    public void onBlurShownCompleted() {
        for (BlurStatusCallback callback : callbacks) {
            callback.onBlurShownCompleted();
        }
    }

    @Override
    public void onBlurHiddenCompleted() {
        for (BlurStatusCallback callback : callbacks) {
            callback.onBlurHiddenCompleted();
        }
    }

    /**
     * The request to hide without animation is broadcast like the events, so every registered
     * callback decides how to handle it.
     */
    @Override
    public void hideBlurWithoutAnimation() {
        for (BlurStatusCallback callback : callbacks) {
            callback.hideBlurWithoutAnimation();
        }
    }
}
