package com.huawei.camera2.api.plugin.function.impl.extra;

/**
 * A interface to mark a feature will load something which may fail.
 */
public interface Loadable {
    /**
     * Checks whether the feature needs to be downloaded
     * @return true if need to download else false
     */
    default boolean isNeedDownload() {
        // By default a feature needs no download.
        return false;
    }

    /**
     * Check whether we need to show a prepare music text or not
     * @return false if not need to show
     */
    default boolean isNeedShowMusic() {
        // By default no prepare-music text is shown.
        return false;
    }

    /**
     * Check whether the data is loading
     * @return True if loading, False if no loading
     */
    boolean isLoading();

    /**
     * Register callback for data loading finish
     * @param listener the listener to register
     */
    void addOnLoadingFinishListener(OnLoadingFinishListener listener);

    /**
     * Unregister the loading finish callback
     * @param listener the listener to unregister
     */
    void removeOnLoadingFinishListener(OnLoadingFinishListener listener);

    /**
     * The callback for data loading finish event
     */
    interface OnLoadingFinishListener {

        /**
         * The callback when the data loading finished
         * @param isSuccess whether the loading succeeded
         */
        void onLoadingFinish(boolean isSuccess);
    }
}
