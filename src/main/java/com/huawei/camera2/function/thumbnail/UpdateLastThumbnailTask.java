package com.huawei.camera2.function.thumbnail;

import app.thumbnail.GalleryThumbnailHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

/**
 * This class provide a interface/task to obtain the last thumbnail<br>
 *
 */
public final class UpdateLastThumbnailTask {
    /**
     * Holds at most one bitmap, and only within a single requestThumbnail call; it is cleared
     * after each delivery.
     */
    private Bitmap cachedThumbnail;

    /**
     * request the latest thumbnail
     *
     * @param context
     *            the context belong to
     * @param onThumbnailCallback
     *            the callback of OnThumbnailCallback
     */
    public final void requestThumbnail(Context context, OnThumbnailCallback onThumbnailCallback) {
        Log log = Log.begin("UpdateLastThumbnailTask", "requireThumbnail.execute");
        // Queries the gallery only when nothing is cached; the camera environment or its bundle
        // may be null, and null is then passed as the data bundle.
        if (cachedThumbnail == null) {
            CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
            Bundle dataBundle = cameraEnvironment != null ? cameraEnvironment.get(Bundle.class) : null;
            Log log1 = Log.begin("UpdateLastThumbnailTask", "ThumbnailUtils.getLatestThumbnail");
            cachedThumbnail = GalleryThumbnailHelper.getLatestThumbnail(context.getContentResolver(), context,
                    dataBundle);
            log1.end();
        }
        Log log2 = Log.begin("UpdateLastThumbnailTask", "onThumbnail");
        // The callback may receive null if no thumbnail was found; it is invoked on the calling
        // thread.
        onThumbnailCallback.onThumbnail(cachedThumbnail);
        log2.end();
        // Clearing the cache makes each request fetch a fresh thumbnail instead of reusing the
        // last one.
        cachedThumbnail = null;
        log.end();
    }

    /**
     * the interface defined to deliver the latest thumbnail to the use-class
     *
     */
    public interface OnThumbnailCallback {
        /**
         * deliver the latest thumbnail to the user-class
         *
         * @param bitmap
         *            the thumbnail bitmap has been retrieved
         */
        void onThumbnail(Bitmap bitmap);
    }

}
