package com.huawei.camera2.api.platform.service;

/**
 * BlurStatusService.
 */
public interface BlurStatusService {
    /**
     * register callback.
     * @param callback BlurStatusCallback
     */
    void registerBlurStautsCallback(BlurStatusCallback callback);

    /**
     * unregister callback.
     * @param callback BlurStatusCallback
     */
    void unregisterBlurStatusCallback(BlurStatusCallback callback);

    /**
     * BlurStatusCallback.
     */
    interface BlurStatusCallback {
        /**
         * Blur is shown.
         */
        default void onBlurShown() {
            // Do nothing
        }

        /**
         * Showing blur completed.
         */
        default void onBlurShownCompleted() {
            // Do nothing
        }

        /**
         * Blur is hidden.
         */
        default void onBlurHidden() {
            // Do nothing
        }

        /**
         * Hiding blur completed.
         */
        default void onBlurHiddenCompleted() {
            // Do nothing
        }

        /**
         * Hide blur without animation.
         */
        default void hideBlurWithoutAnimation() {
            // Do nothing
        }
    }
}
