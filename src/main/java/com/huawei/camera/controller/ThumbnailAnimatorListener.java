package com.huawei.camera.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

/**
 * Listens to the thumbnail transition of {@link GalleryThumbnailController}: the thumbnail container is disabled
 * while the transition runs and enabled again when it ends or is cancelled.
 */
final class ThumbnailAnimatorListener extends AnimatorListenerAdapter {
    private final GalleryThumbnailController controller;

    /**
     * Creates the listener.
     *
     * @param controller the controller whose thumbnail container the transition moves
     */
    ThumbnailAnimatorListener(GalleryThumbnailController controller) {
        this.controller = controller;
    }

    /**
     * AnimatorListenerAdapter reaches this after onAnimationCancel too, so a cancelled transition
     * also re-enables the container.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // The field is read when the animation ends, so a container set to null in the meantime is
        // skipped.
        ViewGroup container = controller.thumbnailContainer;
        if (container != null) {
            container.setEnabled(true);
        }
    }
}
