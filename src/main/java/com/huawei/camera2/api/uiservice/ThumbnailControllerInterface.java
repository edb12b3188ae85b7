package com.huawei.camera2.api.uiservice;

import android.graphics.Bitmap;

/**
 * Interface for ThumbnailController in ui service.
 */
public interface ThumbnailControllerInterface {
    /**
     * Shows the thumbnail view.
     */
    void showThumbnailView();

    /**
     * Hides the thumbnail view if the view needs to be hidden.
     */
    void hideThumbnailView();

    /**
     * Describes different types of thumbnail.
     */
    enum ThumbnailType {
        /**
         * CAPTURE is a single photo, VIDEO a recording and BURST a burst capture.
         */
        CAPTURE, VIDEO, BURST
    }

    /**
     * Updates the thumbnail view with the given bitmap.
     *
     * @param croppedThumbnail
     *            The thumbnail bitmap.
     * @param type of thumbnail
     */
    void updateThumbnail(Bitmap croppedThumbnail, ThumbnailType type);

    /**
     * Updates the thumbnail view with the given bitmap.
     */
    void updateThumbnail(Bitmap croppedThumbnail);

    /**
     * some cases require use front camera to display thumbnails directly,
     * the first frame can not use smooth animation, and later use smooth animation
     *
     */
    void dealMirrorThumbnail();

    /**
     * set callback
     *
     * @param runnable callback
     */
    void setOnEnterGalleryCallback(Runnable runnable);
}
