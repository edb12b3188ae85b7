/*
 * Drives the thumbnail container through a transition animation owned by
 * GalleryThumbnailController: on start it shows the container, hides the parent and disables
 * input; on end or cancel it shows the parent again and re-enables the container, and both of
 * those paths then recycle the owner's bitmaps.
 */
package com.huawei.camera.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class TransitionStateListener extends AnimatorListenerAdapter {
    final GalleryThumbnailController owner;

    TransitionStateListener(GalleryThumbnailController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        if (owner.thumbnailParent != null) {
            owner.thumbnailParent.setVisibility(View.VISIBLE);
        }
        if (owner.thumbnailContainer != null) {
            owner.thumbnailContainer.setEnabled(true);
        }
        owner.recycleBitmaps();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (owner.thumbnailParent != null) {
            owner.thumbnailParent.setVisibility(View.VISIBLE);
        }
        if (owner.thumbnailContainer != null) {
            owner.thumbnailContainer.setEnabled(true);
        }
        // Only the normal end path clears the image, hides the container, undoes its translation
        // and resets the radius, so a cancelled run leaves the container in its animated state.
        owner.mRectangleCircleView.setImageBitmap(null);
        owner.thumbnailContainer.setVisibility(View.GONE);
        owner.thumbnailContainer.setTranslationX(0.0F);
        owner.thumbnailContainer.setTranslationY(0.0F);
        owner.mRectangleCircleView.resetRadius();
        owner.recycleBitmaps();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        owner.thumbnailContainer.setVisibility(View.VISIBLE);
        if (owner.thumbnailParent != null) {
            owner.thumbnailParent.setVisibility(View.INVISIBLE);
        }
        if (owner.thumbnailContainer != null) {
            owner.thumbnailContainer.setEnabled(false);
        }
    }
}
