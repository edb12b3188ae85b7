/*
 * Plays the capture-thumbnail animation: the thumbnail view scales up and back down over 480 ms
 * while fading in over the first 120 ms, then it is hidden and its bitmap is handed to the
 * thumb_bg background view. startAnimation moves to the UI thread and calls doAnimation.
 * doAnimation cancels any set still stored in the view's tag, resets both views, starts a new
 * AnimatorSet and stores it in the tag so the next call can cancel it. The scale animator's
 * listener drives the thumbnail view's start and end callbacks.
 */
package com.huawei.camera.ui.component.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.util.ActivityUtil;

/**
 * Snapshot play Animation.
 */
public class SnapShotAnimation {
    private static final String TAG = "CAMERA3_"
            + SnapShotAnimation.class.getSimpleName();

    /**
     * Finds the set started by an earlier doAnimation call through the view tag and cancels it; a
     * null tag or a tag of another type is left alone.
     */
    private static void animationClear(final ThumbnailView thumbnailView) {
        Object tag = thumbnailView.getTag();
        if (tag != null && tag instanceof AnimatorSet) {
            ((AnimatorSet) tag).cancel();
        }
    }

    /**
     * Shows the new bitmap on the foreground view and makes the thumb_bg view, found from the root
     * view, fully transparent while the foreground animates.
     */
    private static void animationInit(final ThumbnailView thumbnailView, final Bitmap thumb) {
        thumbnailView.setImageBitmap(thumb);
        thumbnailView.setVisibility(View.VISIBLE);
        ThumbnailBackground thumbnailBackground = (ThumbnailBackground) thumbnailView
                .getRootView().findViewById(R.id.thumb_bg);
        thumbnailBackground.setAlpha(0.0f);
    }

    /**
     * A null view returns without doing anything; the view's context must be an Activity because
     * of the cast below.
     */
    public static void startAnimation(final ThumbnailView thumbnailView, final Bitmap thumb) {
        if (thumbnailView == null) {
            return;
        }
        // Animators and view changes must run on the UI thread, so the work is posted there.
        ActivityUtil.runOnUiThread((Activity) thumbnailView.getContext(), new Runnable() {
            @Override
            public void run() {
                doAnimation(thumbnailView, thumb);
            }
        });
    }

    public static void doAnimation(final ThumbnailView thumbnailView, final Bitmap thumb) {
        animationClear(thumbnailView);
        animationInit(thumbnailView, thumb);
        // scale
        Keyframe scale0 = Keyframe.ofFloat(0f, 1.0f);
        // The peak is a quarter of the way through: with 480 ms that is 1.5x at 120 ms, then back
        // to 1.0x at 480 ms. The animator resolves the "scale" property on ThumbnailView by name.
        Keyframe scale1 = Keyframe.ofFloat(0.25f, 1.5f);
        Keyframe scale2 = Keyframe.ofFloat(1f, 1.0f);
        PropertyValuesHolder scalePropertyValueHolder = PropertyValuesHolder
                .ofKeyframe("scale", scale0, scale1, scale2);

        ObjectAnimator thumbScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(thumbnailView,
                scalePropertyValueHolder);
        thumbScaleAnimator.setDuration(480L);
        thumbScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                thumbnailView.onThumbnailUpdateStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The background takes the bitmap before the view is told the update ended.
                animationEnd(thumbnailView, thumb);
                thumbnailView.onThumbnailUpdateEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationCancel(thumbnailView, thumb);
            }
        });
        // alpha
        Keyframe alpha0 = Keyframe.ofFloat(0f, 0f);
        Keyframe alpha1 = Keyframe.ofFloat(1f, 1.0f);
        PropertyValuesHolder alphaPropertyValueHolder = PropertyValuesHolder
                .ofKeyframe("alpha", alpha0, alpha1);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(thumbnailView,
                alphaPropertyValueHolder);
        // The fade runs 0 to 1 over 120 ms, the same span as the scale's rise to its peak.
        alphaAnimator.setDuration(120L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(thumbScaleAnimator).with(alphaAnimator);
        animatorSet.start();
        // Storing the set in the tag is what lets animationClear cancel it on the next call.
        thumbnailView.setTag(animatorSet);

    }

    /**
     * Hides the foreground, clears its bitmap and tag, and shows the same bitmap on the background
     * at full alpha, so the final image stays visible on the background view.
     */
    private static void animationEnd(final ThumbnailView thumbnailView, final Bitmap thumb) {
        thumbnailView.setVisibility(View.GONE);
        thumbnailView.setImageBitmap(null);
        thumbnailView.setTag(null);
        ThumbnailBackground thumbnailBackground = (ThumbnailBackground) thumbnailView
                .getRootView().findViewById(R.id.thumb_bg);
        if (thumbnailBackground != null) {
            thumbnailBackground.setImageBitmap(thumb);
            thumbnailBackground.setAlpha(1.0f);
        }
    }

    private static void animationCancel(final ThumbnailView thumbnailView, final Bitmap thumb) {

    }
}
