/*
 * Broadcasts blur show and hide events, including their completion and the hide without animation,
 * to every callback registered through registerBlurStautsCallback, which must be called by that
 * spelling. Being a BlurStatusCallback itself, an instance can be passed wherever one is expected,
 * and it fans each event out in registration order.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.BlurStatusService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultBlurStatusService implements BlurStatusService, BlurStatusService.BlurStatusCallback {
    /**
     * Copy-on-write, so a callback may unregister itself while an event is being delivered. The
     * running loop still finishes over the list as it was when the loop began.
     */
    private List<BlurStatusService.BlurStatusCallback> blurStatusCallbacks;

    public DefaultBlurStatusService() {
        blurStatusCallbacks = new CopyOnWriteArrayList<>();
    }

    @Override
    public void registerBlurStautsCallback(BlurStatusService.BlurStatusCallback blurStatusCallback) {
        // A callback that is already present is not added again.
        if (!blurStatusCallbacks.contains(blurStatusCallback)) {
            blurStatusCallbacks.add(blurStatusCallback);
        }
    }

    @Override
    public void unregisterBlurStatusCallback(BlurStatusService.BlurStatusCallback blurStatusCallback) {
        blurStatusCallbacks.remove(blurStatusCallback);
    }

    @Override
    public void onBlurShown() {
        for (BlurStatusService.BlurStatusCallback callback : blurStatusCallbacks) {
            callback.onBlurShown();
        }
    }

    @Override
    public void onBlurShownCompleted() {
        for (BlurStatusService.BlurStatusCallback callback : blurStatusCallbacks) {
            callback.onBlurShownCompleted();
        }
    }

    @Override
    public void onBlurHidden() {
        for (BlurStatusService.BlurStatusCallback callback : blurStatusCallbacks) {
            callback.onBlurHidden();
        }
    }

    @Override
    public void onBlurHiddenCompleted() {
        for (BlurStatusService.BlurStatusCallback callback : blurStatusCallbacks) {
            callback.onBlurHiddenCompleted();
        }
    }

    @Override
    public void hideBlurWithoutAnimation() {
        for (BlurStatusService.BlurStatusCallback callback : blurStatusCallbacks) {
            callback.hideBlurWithoutAnimation();
        }
    }
}
