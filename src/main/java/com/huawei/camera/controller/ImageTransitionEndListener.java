/*
 * Waits for a size-change animation to end, then detaches the owner's size-change listener,
 * rebuilds the thumbnail views and starts the image transition with the values captured at
 * construction.
 */
package com.huawei.camera.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

final class ImageTransitionEndListener extends AnimatorListenerAdapter {
    final GalleryThumbnailController owner;
    final Uri uri;
    final Bitmap bitmap;
    final Rect bounds;
    final float scale;
    final int orientation;

    ImageTransitionEndListener(GalleryThumbnailController owner, Uri uri, Bitmap bitmap, Rect bounds, int orientation) {
        this.owner = owner;
        this.uri = uri;
        this.bitmap = bitmap;
        this.bounds = bounds;
        // Scale is not a constructor parameter, so the transition always starts with 0.0.
        this.scale = 0.0F;
        this.orientation = orientation;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.mainViewPage.removeSizeChangAnimListener(owner.sizeChangeAnimListener);
        owner.initViews();
        // Runs after initViews so the transition works on the freshly rebuilt views.
        owner.startAnimation(uri, bitmap, bounds, scale, orientation);
    }
}
