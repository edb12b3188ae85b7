package com.huawei.camera2.api.platform.service;

/**
 * Settings of full screen howItWork.
 */
public interface SwipeFullScreeProgressService {
    /**
     * Add a callback which gets called when draw full screen alpha changed.
     * @param callback The callback {@link SwipeFullScreeProgressCallback}.
     */
    void addSwipeFullScreenProgressCallback(SwipeFullScreeProgressCallback callback);

    /**
     * Remove a callback which gets called when draw full screen alpha changed.
     * @param callback The callback {@link SwipeFullScreeProgressCallback}.
     */
    void removeSwipeFullScreenProgressCallback(SwipeFullScreeProgressCallback callback);

    /**
     * Callback for components.
     */
    abstract class SwipeFullScreeProgressCallback {
        /**
         * Called when draw full screen alpha changed.
         * @param alpha The alpha of full screen, value range of alpha is [0,1]
         */
        public abstract void onSetAlpha(float alpha);
    }
}
