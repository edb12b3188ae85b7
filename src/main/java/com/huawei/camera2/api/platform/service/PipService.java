package com.huawei.camera2.api.platform.service;

/**
 * Picture in picture service.
 */


public interface PipService {


    /**
     * Picture in picture status changed callback.
     */
    abstract class PipStatusChangedCallback {

        /**
         * Called when pip view is clicked.
         */
        public abstract void onPipClick();

        /**
         * Called when pip view is opened.
         */
        public abstract void onPipOpen();

        /**
         * Called when pip view is closed.
         */
        public abstract void onPipClosed();
    }

    /**
     * Add picture in picture status changed callback.
     * @param callback The callback to get called when adding pip callback.
     */
    void addPipStatusChangedCallback(PipStatusChangedCallback callback);

    /**
     * Remove picture in picture status changed callback.
     * @param callback The callback to get called when removing pip callback.
     */
    void removePipStatusChangedCallback(PipStatusChangedCallback callback);

}
