/*
 * Hides the round-mode thumbnail at once when run. It builds parameters with the HIDE type, no
 * animation and not kept on screen, then hands them to SnapShotAnimation.doAnimation.
 * ThumbnailAnimatorListener posts one instance of it on the shared main handler after a SHOW
 * animation ends.
 */
package com.huawei.camera2.uiservice.widget.thumbnail;

import android.graphics.Bitmap;

import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimation.RoundModeThumAnimType;
import com.huawei.camera2.utils.Log;

/**
 * hide thumbnailView
 */
public final class HideThumbnailRunnable implements Runnable {
    public final ThumbnailView thumbnailView;
    public final Bitmap bitmap;

    public HideThumbnailRunnable(ThumbnailView thumbnailView, Bitmap bitmap) {
        this.thumbnailView = thumbnailView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Log.info("SnapShotAnimation", "startAnimation: running hideThumbnailRunnable");

        // hide roundmode thumbnail, no animation
        ThumbnailAnimParams.Builder builder = new ThumbnailAnimParams.Builder();
        builder.setThumbnailView(this.thumbnailView);
        builder.setBitmap(this.bitmap);
        // All three flags are set explicitly even though false is already the Builder default, so
        // the HIDE request does not depend on those defaults.
        builder.setKeepOnScreen(false);
        builder.setUseAnimation(false);
        builder.setFullAnimation(false);
        builder.setAnimType(RoundModeThumAnimType.HIDE);
        SnapShotAnimation.doAnimation(new ThumbnailAnimParams(builder));
    }
}
