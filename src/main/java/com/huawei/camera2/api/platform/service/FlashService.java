package com.huawei.camera2.api.platform.service;

/**
 * Interface used to get flash status information.
 */
public interface FlashService {

    /**
     * Register a set flashMode state callback.
     *
     * @param callback flashMode state callback.
     */
    void addStateCallback(FlashModeChangedCallback callback);

    /**
     * Remove a set flashMode state callback.
     *
     * @param flashMode FlashMode state callback.
     */
    void removeStateCallback(FlashModeChangedCallback flashMode);

    /**
     * flash state callback.
     */
    abstract class FlashModeChangedCallback {
        /**
         * notify function, callback being called when flash state changed.
         *
         * @param flashMode flash information
         */
        public abstract void onFlashModeChanged(String flashMode);
    }
}
