package com.huawei.camera2.function.thumbnail;

/**
 * notify the thumbnail-view update-callback
 *
 */
public interface ThumbnailUpdatedNotifier {

    /**
     * set on thumbnail updated callback
     *
     * @param callback the callback to be performed
     */
    void setOnThumbnailUpdatedCallback(Runnable callback);

    /**
     * remove on thumbnail updated callback
     *
     * @param callback the callback to be removed
     */
    void removeOnThumbnailUpdatedCallback(Runnable callback);

    /**
     * notify on thumbnail updated
     */
    void onThumbnailUpdated();
}
