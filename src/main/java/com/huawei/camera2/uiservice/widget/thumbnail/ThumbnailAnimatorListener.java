/*
 * Handles the side effects around one thumbnail animator by delegating to SnapShotAnimation at
 * each stage. On start it prepares the thumbnail content. On end it finishes the animation and, on
 * fold-screen displays after a SHOW, schedules an automatic hide three seconds later. On cancel it
 * restores the view, the background and the ring to full scale and opacity. The values given to
 * the constructor stay fixed for the listener's lifetime.
 */
package com.huawei.camera2.uiservice.widget.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.huawei.camera.R;
import com.huawei.camera2.uiservice.widget.thumbnail.SnapShotAnimation.RoundModeThumAnimType;
import com.huawei.camera2.utils.Log;

import app.shortcut.ViewAnimUtil;

/**
 * animator listener for the thumbnail animation
 */
final class ThumbnailAnimatorListener extends AnimatorListenerAdapter {
    final ThumbnailView thumbnailView;
    final Bitmap bitmap;
    final RoundModeThumAnimType animType;
    final Drawable drawable;
    final boolean keepView;

    private HideThumbnailRunnable hideRunnable;

    ThumbnailAnimatorListener(Bitmap bitmap, Drawable drawable, RoundModeThumAnimType animType,
                              ThumbnailView thumbnailView, boolean keepView) {
        this.thumbnailView = thumbnailView;
        this.bitmap = bitmap;
        this.animType = animType;
        this.drawable = drawable;
        this.keepView = keepView;

        // Built once, so the same instance is posted each time; it captures the same view and
        // bitmap as this listener.
        this.hideRunnable = new HideThumbnailRunnable(this.thumbnailView, this.bitmap);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Log.info("SnapShotAnimation", "onAnimationCancel: animType = {}", this.animType);
        // With redraw false this resets the canvas zoom to 1 and sets the view's scale properties
        // to 1, undoing either kind of zoom.
        this.thumbnailView.setZoomScale(1.0f, false);

        // The background and the ring are looked up from the root view by id and may be absent,
        // hence the null checks.
        ThumbnailBackground background = this.thumbnailView.getRootView().findViewById(R.id.thumbnail_background);
        if (null != background) {
            background.resetScale();
            background.setImageAlpha(1.0f);
        }

        if (ViewAnimUtil.isBaliFoldScreenDisplay()) {
            Log.info("SnapShotAnimation", "animationCancel: updateRoundModeThumbnailBackground");
            RoundModeThumbnailBackground roundModeBg = this.thumbnailView.getRootView().findViewById(R.id.ring);
            if (null != roundModeBg) {
                roundModeBg.setBorderScale(1.0f);
                roundModeBg.setBorderAlpha(1.0f);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        Log.info("SnapShotAnimation", "onAnimationEnd: animType = {}", this.animType);
        ThumbnailView thumbnailView = this.thumbnailView;
        Bitmap bitmap = this.bitmap;
        boolean keepView = this.keepView;
        RoundModeThumAnimType animType = this.animType;

        SnapShotAnimation.onAnimationEnd(thumbnailView, bitmap, keepView, animType);

        boolean baliFoldScreenDisplay = ViewAnimUtil.isBaliFoldScreenDisplay();
        if (baliFoldScreenDisplay && RoundModeThumAnimType.SHOW.equals(this.animType)) {
            // Passing null drops every pending callback and message on the shared handler,
            // including an earlier hide. Each new SHOW therefore restarts the 3000 ms countdown
            // instead of letting an older one fire.
            SnapShotAnimation.mainHandler.removeCallbacksAndMessages(null);
            SnapShotAnimation.mainHandler.postDelayed(this.hideRunnable, 3000L);
        }

    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.info("SnapShotAnimation", Log.Domain.GUI, "onAnimationStart: animType=" + this.animType + ", bitmap="
                + this.bitmap + ", drawable=" + this.drawable);

        ThumbnailView thumbnailView = this.thumbnailView;
        Bitmap bitmap = this.bitmap;
        Drawable drawable = this.drawable;
        RoundModeThumAnimType animType = this.animType;
        boolean keepView = this.keepView;

        // Content is applied when the animator actually starts, not when the listener is created.
        SnapShotAnimation.prepareThumbnail(bitmap, drawable, animType, thumbnailView, keepView);
    }
}
