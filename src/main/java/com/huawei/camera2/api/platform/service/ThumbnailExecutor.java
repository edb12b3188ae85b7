package com.huawei.camera2.api.platform.service;

import android.graphics.Bitmap;

/**
 * Thumbnail executor.
 */
public interface ThumbnailExecutor {

    /**
     * Update thumbnail by bitmap.
     * @param bitmap bitmap of the thumbnail.
     */
    void updateThumbnail(final Bitmap bitmap);

    /**
     * @return whether the default thumbnail is replaced.
     */
    boolean isDefaultThumbnailReplaced();
}
