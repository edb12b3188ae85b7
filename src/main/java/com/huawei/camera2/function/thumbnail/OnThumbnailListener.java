package com.huawei.camera2.function.thumbnail;

import android.graphics.Bitmap;

/**
 * Callback that receives each new thumbnail bitmap.
 */
public interface OnThumbnailListener {

    /**
     * called while thumbnail update.
     *
     * @param bitmap of thumbnail
     */
    void onThumbnail(Bitmap bitmap, boolean updateForReview);
}
