package com.huawei.camera2.api.platform.service;

/**
 * FpsService.
 */
public interface FpsService {
    /**
     * register fps change callback.
     *
     * @param callback fps change callback
     */
    void addFpsCallback(FpsChangeCallback callback);

    /**
     * unregister fps change callback.
     *
     * @param callback fps change callback
     */
    void removeFpsCallback(FpsChangeCallback callback);

    /**
     * FpsChangeCallback.
     */
    abstract class FpsChangeCallback {
        /**
         * preChangeFps.
         *
         * @param currentFps current fps
         * @param hdrOn HDR on or off
         */
        public abstract void onPreChangeFps(String currentFps, boolean hdrOn);


        /**
         * restart First preview arrived callback.
         *
         * @param hdrOn true if HDR enabled.
         */
        public abstract void onRestartFirstPreviewArrived(boolean hdrOn);

        /**
         * postChangeFps.
         *
         * @param currentFps current fps
         * @param hdrOn HDR on or off
         */
        public abstract void onPostChangeFps(String currentFps, boolean hdrOn);
    }
}
