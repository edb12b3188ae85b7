package com.huawei.camera2.api.platform.service;

import java.util.List;

/**
 * FpsSizeShowService.
 */
public interface FpsSizeShowService {

    /**
     * show fps and size.
     */
    void show();

    /**
     * hide fps and size.
     */
    void hide();

    /**
     * register callback listener.
     *
     * @param listener OnFpsShownListener
     */
    void addOnFpsShownListener(final OnFpsShownListener listener);

    /**
     * unregister callback listener.
     *
     * @param listener OnFpsShownListener
     */
    void removeOnFpsShownListener(final OnFpsShownListener listener);

    /**
     * OnFpsShownListener.
     */
    abstract class OnFpsShownListener {

        /**
         * onShownFps.
         *
         * @param shown fps is shown
         * @param fps current fps
         */
        public abstract void onShownFps(boolean shown, String fps);

        /**
         * onShownVideoSize.
         *
         * @param shown video size is shown
         * @param videoSize current video size
         */
        public abstract void onShownVideoSize(boolean shown, String videoSize);

        /**
         * updateFpsValueSet.
         *
         * @param fpsArray fpsArray
         */
        public abstract void updateFpsValueSet(List<String> fpsArray);

        /**
         * updateSizeValueSet.
         *
         * @param sizeArray sizeArray
         */
        public abstract void updateSizeValueSet(List<String> sizeArray);
    }
}
