package com.huawei.camera2.api.platform.service;

/**
 * To listen black screen status, entry, or exit, and execute actions.
 */
public interface BlackScreenService extends BlackScreenExecutor {

    /**
     * Register a callback to listen to black screen status.
     *
     * @param listener callback.
     */
    void addCallback(BlackScreenStateCallback listener);

    /**
     * Remove a callback of black screen status listening.
     *
     * @param listener callback.
     */
    void removeCallback(BlackScreenStateCallback listener);

    /**
     * Listen black screen status, entry, or exit.
     */
    interface BlackScreenStateCallback {

        /**
         * Called when black screen is exited.
         */
        void onExit();

        /**
         * Called when black screen is entered.
         */
        void onEnter();
    }

}
