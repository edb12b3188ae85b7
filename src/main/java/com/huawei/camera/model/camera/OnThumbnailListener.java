package com.huawei.camera.model.camera;

import android.graphics.Bitmap;

/**
 * The listener interface for receiving thumbnail events.
 */
public interface OnThumbnailListener {

    /**
     * Invoked on thumbnail generated.
     * @param bitmap The thumbnail bitmap.
     * @param fullScreen The full screen flag.
     */
    void onThumbnail(Bitmap bitmap, boolean fullScreen);
}
