/*
 * Declares updating a thumbnail from a Bitmap and registering a Runnable for entering the gallery.
 */
package com.huawei.camera2.api.uiservice;

import android.graphics.Bitmap;

public interface IThumbnailController {
    void setOnEnterGalleryCallback(Runnable runnable);

    void updateThumbnail(Bitmap bitmap);

    /**
     * Overload that takes an extra boolean and int with the bitmap.
     */
    void updateThumbnail(Bitmap bitmap, boolean flag, int value);
}
