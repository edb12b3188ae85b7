/*
 * Plays the thumbnail animation after a capture. A scale animator and an alpha animator on a
 * ThumbnailView run together for delayTime milliseconds as one AnimatorSet, which is kept in the
 * view's tag so the next call can cancel it first. When the scale animator starts, the bitmap is
 * put into the view and the view is made visible. When it ends, the view is hidden and emptied,
 * and the same bitmap is drawn into the ThumbnailBackground found in the root view. Burst captures
 * start from smaller values and hide the background during the animation, showing it again at the
 * end.
 */
package com.huawei.camera2.function.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;

/**
 * This class provides the alpha and scale animation to the thumbnail view after photo taken.
 *
 */

public class SnapShotAnimation {
    private static final String TAG = "OSGI_NCAM_" + SnapShotAnimation.class.getSimpleName();

    /**
     * clear current animation.
     *
     * @param thumbnailView the view to be attached animation
     */
    private static void animationClear(ThumbnailView thumbnailView) {
        Object tag = thumbnailView.getTag();
        // The tag doubles as the handle to the running set; anything else stored there is ignored.
        // Under the Android Animator contract, cancelling a set that has started also delivers
        // onAnimationEnd, so the previous thumbnail's end handling runs before the next animation
        // is built.
        if (null != tag && tag instanceof AnimatorSet) {
            AnimatorSet animatorSet = (AnimatorSet) tag;
            animatorSet.cancel();
        }
    }

    /**
     * init animation.
     *
     * @param thumbnailView the view to be attached animation
     * @param thumb the thumbnail
     */
    private static void animationInit(ThumbnailView thumbnailView, Bitmap thumb, boolean isBurst) {
        // The old drawable is dropped first; the new one is scaled by BitmapUtil to the view's
        // current width and height.
        thumbnailView.setImageDrawable(null);
        thumbnailView.setImageDrawable(BitmapUtil.toThumbnailDrawable(thumb,
                thumbnailView.getWidth(), thumbnailView.getHeight()));
        thumbnailView.setVisibility(View.VISIBLE);
        // For burst the background is hidden while the small view animates in; animationEnd makes
        // it visible again.
        if (isBurst) {
            ThumbnailBackground bg = (ThumbnailBackground) thumbnailView.getRootView()
                    .findViewById(R.id.thumbnail_background_view);
            bg.setVisibility(View.GONE);
        }
    }

    /**
     * do animation on the thumbnail view.
     *
     * @param thumbnailView the view to be attached animation
     * @param thumb the thumbnail bitmap
     * @param delayTime duration of the animation
     */
    public static void startAnimation(final ThumbnailView thumbnailView, final Bitmap thumb,
                                      final int delayTime, final boolean isBurst) {
        // A null view returns without starting anything, so no listener callbacks fire.
        if (null == thumbnailView) {
            return;
        }
        Log.begin(TAG, "doThumbnailAnimation");
        doAnimation(thumbnailView, thumb, delayTime, isBurst);
        Log.end(TAG, "doThumbnailAnimation");
    }

    /**
     * animation a view with scale/alpha animation.
     *
     * @param thumbnailView view to animation.
     * @param thumb thumbnail bitmap
     */
    public static void doAnimation(final ThumbnailView thumbnailView, final Bitmap thumb,
                                   int delayTime, final boolean isBurst) {
        animationClear(thumbnailView);
        // Keyframes sit at fractions 0 and 1: non-burst grows from 0.8 to 1.0, burst from 0.5 to
        // 1.0. The property name "scale" makes the animator call ThumbnailView.setScale, which
        // sets both axes.
        Keyframe kfScale0 = Keyframe.ofFloat(0.0f, 0.8f);
        if (isBurst) {
            kfScale0 = Keyframe.ofFloat(0.0f, 0.5f);
        }
        Keyframe kfScale1 = Keyframe.ofFloat(1.0f, 1.0f);
        PropertyValuesHolder pvhScale = PropertyValuesHolder
                .ofKeyframe("scale", kfScale0, kfScale1);
        ObjectAnimator thumbScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        thumbnailView, pvhScale);
        thumbScaleAnimator.setDuration(delayTime);
        // The listener sits only on the scale animator; both animators share delayTime and are
        // played together, so its start and end stand for the whole set.
        thumbScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInit(thumbnailView, thumb, isBurst);
                thumbnailView.onThumbnailUpdateStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationEnd(thumbnailView, thumb, isBurst);
                thumbnailView.onThumbnailUpdateEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationCancel(thumbnailView, thumb);
            }
        });
        // alpha animator
        Keyframe kfAlpha0 = Keyframe.ofFloat(0.0f, 0.8f);
        // Alpha rises from 0.8 to 1.0, or from 0.0 for burst, so burst thumbnails fade in from
        // fully transparent.
        if (isBurst) {
            kfAlpha0 = Keyframe.ofFloat(0.0f, 0.0f);
        }
        Keyframe kfAlpha1 = Keyframe.ofFloat(1.0f, 1.0f);

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofKeyframe("alpha", kfAlpha0, kfAlpha1);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(
            thumbnailView, pvhAlpha
        );
        alphaAnimator.setDuration(delayTime);
        // mix two animator
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(thumbScaleAnimator).with(alphaAnimator);
        animatorSet.start();
        // Stored after start so that animationClear on the next call can find and cancel this set;
        // animationEnd clears the tag when the set ends.
        thumbnailView.setTag(animatorSet);
    }

    /**
     * thumbnail animation end.
     *
     * @param thumbnailView view to animation.
     */
    private static void animationEnd(ThumbnailView thumbnailView, Bitmap thumb, boolean isBurst) {
        // The animated view is only a passing layer: once finished it is hidden and emptied,
        // leaving the background to show the result.
        thumbnailView.setVisibility(View.GONE);
        thumbnailView.setImageDrawable(null);
        thumbnailView.setTag(null);

        ThumbnailBackground thumbnailBackground = (ThumbnailBackground) thumbnailView
                .getRootView().findViewById(R.id.thumbnail_background_view);
        // If the layout has no background view, the bitmap is simply not carried over.
        if (null == thumbnailBackground) {
            return;
        }
        thumbnailBackground.setImageDrawable(BitmapUtil.toThumbnailDrawable(thumb,
                thumbnailBackground.getWidth(), thumbnailBackground.getHeight()));
        if (isBurst) {
            thumbnailBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * thumbnail animation cancel.
     *
     * @param thumbnailView view to animation.
     */
    private static void animationCancel(ThumbnailView thumbnailView, Bitmap thumb) {
    }
}
