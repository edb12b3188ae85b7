/*
 * Drives the thumbnail animation shown after a capture, using static state shared by every call: a
 * main-thread handler and a burst flag. startThumbnailAnimation turns capture flags into a
 * SnapShotAnimationConfig. doAnimation cancels any animation still running on the thumbnail view,
 * plays a scale animator and an alpha or show-hide animator together, and keeps the set in the
 * view's tag. On fold screens detected by isBaliFoldScreenDisplay, the SHOW and HIDE types also
 * drive the round mode background. prepareThumbnail and onAnimationEnd set up and reset the views
 * around an animation.
 */
package com.huawei.camera2.uiservice.widget.thumbnail;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import app.anim.ThumbnailShowInterpolator;
import app.shortcut.ViewAnimUtil;
import app.thumbnail2.ThumbnailAlphaListener;
import app.thumbnail2.ThumbnailBackgroundListener;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;

/**
 * SnapShotAnimation runs the thumbnail animations after a capture.
 */

public final class SnapShotAnimation {
    public static final int defaultValue = 0;
    private static final long defaultDuration;
    /**
     * Serves both as the default scale interpolator and, through the static block below, as the
     * source of defaultDuration.
     */
    private static final com.huawei.dynamicanimation.interpolator.c interpolator =
            new com.huawei.dynamicanimation.interpolator.c(600.0F, 49.0F);
    /**
     * Bound to the main looper. startThumbnailAnimation, for a round-mode SHOW, and
     * clearPendingCallbacks both empty its whole queue of callbacks and messages.
     */
    static Handler mainHandler;
    static {
        // Static initializers run in textual order, so this block must stay after the interpolator
        // field, which it reads.
        defaultDuration = (long) interpolator.b();
    }
    /**
     * Set by the first burst frame so that later frames are marked as continuous burst; cleared by
     * resetBurst or by a non-burst shot off the fold screen.
     */
    private static boolean burstInProgress = false;
    private static final long ROUND_MODE_THUMBNAIL_HIDE_TIME = 3000L;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Defines the round mode animation type.
     */
    public enum RoundModeThumAnimType {
        /**
         * IGNORE keeps the animation and the end handling on their normal paths even on the fold
         * screen.
         */
        SHOW, HIDE, IGNORE
    }

    /**
     * Prepares round mode thumbnail.
     * @param filteredBmp Filter bmp
     * @param thumbnailDrawable Thumbnail drawable
     * @param animType Animation type
     * @param thumbnailView Thumbnail view
     * @param animGroup Whether the thumbnail background is hidden
     */
    static void prepareThumbnail(Bitmap filteredBmp, Drawable thumbnailDrawable, RoundModeThumAnimType animType, ThumbnailView thumbnailView,
                                   boolean animGroup) {
        // The view is cleared before a new drawable is set. A given drawable wins over the bitmap,
        // which is converted to a square drawable only when no drawable is passed.
        thumbnailView.setImageDrawable(null);
        int thumbnailSize = getThumbnailSize();
        Drawable drawable =  thumbnailDrawable == null ? BitmapUtil.toThumbnailDrawable(filteredBmp, thumbnailSize,
                thumbnailSize) : thumbnailDrawable;
        thumbnailView.setImageDrawable(drawable);
        thumbnailView.setVisibility(View.VISIBLE);
        if (ViewAnimUtil.isBaliFoldScreenDisplay()) {
            RotateRelativeLayout mRoot = (RotateRelativeLayout) thumbnailView.getRootView().findViewById(R.id.bottom_bar_root);
            if (mRoot != null) {
                mRoot.setVisibility(View.VISIBLE);
            }
            // With a null bitmap the round background's image is cleared, and its visibility
            // follows the type: HIDE hides it, SHOW shows it, IGNORE leaves it as it is.
            updateRoundModeBackground(thumbnailView, null, animType);
        } else {
            ThumbnailBackground thumbnailBg = (ThumbnailBackground) thumbnailView.getRootView().findViewById(R.id.thumbnail_background);
            // Off the fold screen, the regular background is hidden only for a grouped animation.
            if (thumbnailBg != null && animGroup) {
                thumbnailBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Perform animation end.
     * @param thumbnailView Thumbnail view
     * @param picture Picture bmp
     * @param needShowBackground Need show background
     * @param animType Animation type
     */
    static void onAnimationEnd(ThumbnailView thumbnailView, Bitmap picture, boolean needShowBackground, RoundModeThumAnimType animType) {
        // Resets the animated view to its resting state; clearing the tag means the next
        // doAnimation finds no animation to cancel.
        thumbnailView.setZoomScale(1.0F, false);
        thumbnailView.setVisibility(View.GONE);
        thumbnailView.setImageDrawable(null);
        thumbnailView.setTag(null);
        View thumbnailBgRaw = thumbnailView.getRootView().findViewById(R.id.thumbnail_background);
        if (thumbnailBgRaw != null) {
            ThumbnailBackground thumbnailBg = (ThumbnailBackground) thumbnailBgRaw;
            int thumbnailSize = getThumbnailSize();
            thumbnailBg.setImageDrawable(BitmapUtil.toThumbnailDrawable(picture, thumbnailSize, thumbnailSize));
            // The background always receives the new picture but becomes visible only when asked.
            if (needShowBackground) {
                thumbnailBg.setVisibility(View.VISIBLE);
            }
            Log.info("SnapShotAnimation", "animationEnd thumb:" + picture);
        }

        if (ViewAnimUtil.isBaliFoldScreenDisplay() && !RoundModeThumAnimType.IGNORE.equals(animType)) {
            Log.info("SnapShotAnimation", "animationEnd (currently in Bali sub screen), animType={}", animType);
            // Only SHOW hands the picture on; HIDE passes null, so the round background's image is
            // cleared as it is hidden.
            updateRoundModeBackground(thumbnailView, (RoundModeThumAnimType.SHOW.equals(animType)) ? picture : null, animType);
        }
    }

    /**
     * Runs the animation that the given thumbnail parameters describe: their view, bitmap,
     * drawable and round-mode type; without animation, scale, alpha and translation stay off.
     *
     * @param params the thumbnail animation parameters
     */
    static void doAnimation(@NonNull ThumbnailAnimParams params) {
        SnapShotAnimationConfig.Builder builder = new SnapShotAnimationConfig.Builder()
                .setThumbnailView(params.getThumbnailView())
                .setBitmap(params.getBitmap())
                .setBackgroundDrawable(params.getDrawable())
                .setAnimType(params.getAnimType());
        if (!params.isUseAnimation()) {
            builder.setScaleEnabled(false).setAlphaEnabled(false).setTranslateEnabled(false);
        }
        doAnimation(builder.build());
    }

    /**
     * Gets filter parameter, and do animation.
     * @param filter A downloadedRecordFilter object containing parameters.
     */
    public static void doAnimation(@NonNull SnapShotAnimationConfig filter) {
        ThumbnailView view = filter.getThumbnailView();
        Object animationTag = view.getTag();
        // A previous set still running on this view is cancelled so it cannot keep driving the
        // view alongside the new one.
        if (animationTag instanceof AnimatorSet) {
            AnimatorSet preThumbnailAnimation = (AnimatorSet) animationTag;
            preThumbnailAnimation.cancel();
        }
        View bgRaw = view.getRootView().findViewById(R.id.thumbnail_background);
        // Both backgrounds are assumed present; a missing thumbnail background makes prepareForAnimation throw.
        ThumbnailBackground thumbnailBg = (ThumbnailBackground) bgRaw;
        View roundRaw = view.getRootView().findViewById(R.id.roundBg);
        RoundModeThumbnailBackground roundBg = (RoundModeThumbnailBackground) roundRaw;
        filter.setThumbnailBackground(thumbnailBg);
        filter.setRoundModeBackground(roundBg);
        ThumbnailView thumbnailView = filter.getThumbnailView();
        boolean isOnlyOne = filter.isOnlyOne();
        boolean isLiteAnimation = filter.isLiteAnimation();
        RoundModeThumAnimType animType = filter.getAnimType();
        ThumbnailBackground thumbnailBackground = filter.getThumbnailBackground();
        RoundModeThumbnailBackground roundModeThumbnailBackground = filter.getRoundModeBackground();
        thumbnailBackground.resetScale();
        final int scaleDuration = 100;
        final float burstScaleFactor = 1.4f;
        final float defaultScaleFactor = 1.5f;
        ValueAnimator anim;
        long duration;
        // Lite animation is checked first, so it wins even on the fold screen: 1.4 to 1 over 100
        // ms. A round-mode SHOW grows from 0.85 to 1 and HIDE holds a constant 1, both over 450
        // ms. Anything else shrinks from 1.5 to 1 over defaultDuration.
        if (isLiteAnimation) {
            anim = ValueAnimator.ofFloat(burstScaleFactor, 1.0f);
            duration = scaleDuration;
        } else if (ViewAnimUtil.isBaliFoldScreenDisplay() && !RoundModeThumAnimType.IGNORE.equals(animType)) {
            final long showDuration = 450;
            final float showScaleStartFactor = 0.85f;
            if (RoundModeThumAnimType.SHOW.equals(animType)) {
                anim = ValueAnimator.ofFloat(showScaleStartFactor, 1.0f);
            } else {
                anim = ValueAnimator.ofFloat(1.0f, 1.0f);
            }
            duration = showDuration;
        } else {
            anim = ValueAnimator.ofFloat(defaultScaleFactor, 1.0F);
            duration = defaultDuration;
        }
        // With scale off the scale jumps straight to its end value.
        anim.setDuration(filter.isScaleEnabled() ? duration : 0L);
        TimeInterpolator interp;
        // The fold-screen SHOW uses its own interpolator; every other case, HIDE included, uses
        // the shared one.
        if (ViewAnimUtil.isBaliFoldScreenDisplay() && RoundModeThumAnimType.SHOW.equals(animType)) {
            interp = new ThumbnailShowInterpolator();
        } else {
            interp = interpolator;
        }
        anim.setInterpolator(interp);
        // The update listener receives each scale value for the thumbnail and the round
        // background; the animator listener gets the same arguments that prepareThumbnail takes.
        anim.addUpdateListener(new ThumbnailBackgroundListener(thumbnailView, isOnlyOne, roundModeThumbnailBackground));
        anim.addListener(new ThumbnailAnimatorListener(filter.getBitmap(), filter.getDrawable(), animType, thumbnailView,
                filter.isAnimGroup()));
        // These read again the values already taken from the same config above.
        ThumbnailView thumbnailView1 = filter.getThumbnailView();
        boolean isLite = filter.isLiteAnimation();
        RoundModeThumAnimType animType1 = filter.getAnimType();
        RoundModeThumbnailBackground roundModeBg = filter.getRoundModeBackground();
        ValueAnimator showHideAnim;
        long showHideAnimDuration;
        // On the fold screen, SHOW fades in from 0 to 1 over 300 ms. HIDE fades to 0 over 350 ms,
        // starting from 1, or from 0 when the round background is already GONE, so it does not
        // flash back. Otherwise the value rises to 1 over 50 ms, from 0.7 for lite and from 0 for
        // others.
        if (ViewAnimUtil.isBaliFoldScreenDisplay() && !RoundModeThumAnimType.IGNORE.equals(animType1)) {
            int visibility = roundModeBg.getVisibility();
            Log.info("SnapShotAnimation", "doAnimation: visibility={}", visibility);
            final float showThumbHidden = 0.0f;
            final float showThumbVisible = 1.0f;
            final long showHideAnimationLong = 350L;
            final long showHideAnimationShot = 300L;
            if (RoundModeThumAnimType.SHOW.equals(animType1)) {
                showHideAnim = ValueAnimator.ofFloat(showThumbHidden, showThumbVisible);
                showHideAnimDuration = showHideAnimationShot;
            } else {
                showHideAnim = ValueAnimator.ofFloat((visibility == View.GONE ? showThumbHidden : showThumbVisible), showThumbHidden);
                showHideAnimDuration = showHideAnimationLong;
            }
        } else {
            final float burstAlphaStartFactor = 0.7f;
            final float defaultAlphaStartFactor = 0.0f;
            showHideAnim = ValueAnimator.ofFloat((isLite ? burstAlphaStartFactor : defaultAlphaStartFactor), 1.0F);
            showHideAnimDuration = 50L;
        }
        // With alpha off the alpha jumps straight to its end value.
        showHideAnim.setDuration(filter.isAlphaEnabled() ? showHideAnimDuration : 0L);
        showHideAnim.addUpdateListener(new ThumbnailAlphaListener(thumbnailView1, roundModeBg));
        AnimatorSet thumbnailAnimation = new AnimatorSet();
        // Both animators start together; the set is stored in the view's tag only after start, for
        // the next call to cancel.
        thumbnailAnimation.play(anim).with(showHideAnim);
        thumbnailAnimation.start();
        view.setTag(thumbnailAnimation);
    }

    /**
     * Plays the round mode thumbnail animation of the config.
     *
     * @param config what to animate
     */
    public static void playRoundModeAnimation(@NonNull SnapShotAnimationConfig config) {
        // Round mode has no separate path; the config's type decides the round mode behaviour
        // inside doAnimation.
        doAnimation(config);
    }

    /**
     * Gets main handler.
     * @return main handler
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Builds the config that hides the round mode thumbnail at once: HIDE type, the border
     * drawable as background, with scale, alpha and translation off.
     *
     * @param thumbnailView the round mode thumbnail view
     * @param borderDrawable the drawable of the thumbnail's border, may be null
     * @return the config for doAnimation
     */
    public static SnapShotAnimationConfig buildHideThumbnailAnimatorInfo(ThumbnailView thumbnailView,
            Drawable borderDrawable) {
        return new SnapShotAnimationConfig.Builder().setThumbnailView(thumbnailView)
                .setBackgroundDrawable(borderDrawable).setAnimType(RoundModeThumAnimType.HIDE)
                .setScaleEnabled(false).setAlphaEnabled(false).setTranslateEnabled(false).build();
    }

    /**
     * Returns how long a shown round mode thumbnail stays before it is hidden, as the thumbnail
     * animator listener waits after a SHOW.
     *
     * @return the time in milliseconds
     */
    public static long getRoundModeThumbnailHideTime() {
        return ROUND_MODE_THUMBNAIL_HIDE_TIME;
    }

    private static int getThumbnailSize() {
        // On the fold screen the size comes from the same dimension that
        // RoundModeThumbnailBackground uses for its clip circle.
        int size = AppUtil.getDimensionPixelSize(ViewAnimUtil.isBaliFoldScreenDisplay() ? 2131167159 : 2131167385);
        Log.debug("SnapShotAnimation", "thumbnail size={}", size);
        return size;
    }

    /**
     * Clears pending callbacks.
     */
    public static void clearPendingCallbacks() {
        // Off the fold screen nothing is cleared; a null token removes every pending callback and
        // message on the handler.
        if (!ViewAnimUtil.isBaliFoldScreenDisplay()) {
            return;
        }
        if (SnapShotAnimation.mainHandler != null) {
            SnapShotAnimation.mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resets burst status.
     */
    public static void resetBurst() {
        burstInProgress = false;
    }

    /**
     * Start thumbnail animation.
     * @param thumbnailView Thumbnail view
     * @param bmp Bmp
     * @param isNeedHideAnim Whether this is a burst shot
     * @param isOnlyOne Whether the thumbnail background is hidden
     * @param isLiteAnimation Is lite animation
     */
    public static void startThumbnailAnimation(ThumbnailView thumbnailView, Bitmap bmp, boolean isNeedHideAnim, boolean isOnlyOne,
                                               boolean isLiteAnimation) {
        // The capture flags pick the path. A burst frame marks itself continuous when a burst is
        // already running, or else starts one. A single shot on the fold screen drops pending
        // handler work and asks for a round-mode SHOW; otherwise it ends any burst and passes
        // isOnlyOne. For three burst frames then a single shot off the fold screen, frame one sets
        // the flag, frames two and three are continuous, and the single shot clears it.
        if (thumbnailView == null) {
            return;
        }
        Log log = Log.begin("SnapShotAnimation", "doThumbnailAnimation");
        Log.info("SnapShotAnimation", "startAnimation: isBurst={}, isNeedHideThumbnail={}, isLiteAnimation={}", isNeedHideAnim, isOnlyOne,
                isLiteAnimation);
        SnapShotAnimationConfig.Builder builder = new SnapShotAnimationConfig.Builder();
        builder.setThumbnailView(thumbnailView);
        builder.setBitmap(bmp);
        builder.setLiteAnimation(isLiteAnimation);
        if (isNeedHideAnim) {
            if (burstInProgress) {
                builder.setContinuousBurst(true);
            } else {
                burstInProgress = true;
            }
        } else {
            // A single shot on the fold screen leaves burstInProgress as it was.
            if (ViewAnimUtil.isBaliFoldScreenDisplay()) {
                Log.info("SnapShotAnimation", "startAnimation: showing round mode thumbnail in Bali sub-screen.");
                mainHandler.removeCallbacksAndMessages(null);
                builder.setAnimType(RoundModeThumAnimType.SHOW);
            } else {
                burstInProgress = false;
                builder.setOnlyOne(isOnlyOne);
            }
        }
        doAnimation(new SnapShotAnimationConfig(builder));
        log.end();
    }

    private static void updateRoundModeBackground(ThumbnailView thumbnailView, Bitmap thumbnailBmp, RoundModeThumAnimType animType) {
        Log.info("SnapShotAnimation", "updateRoundModeThumbnailBackground");
        // Without a round background in the view tree there is nothing to update.
        RoundModeThumbnailBackground roundModeThumbnailBackground = (RoundModeThumbnailBackground) thumbnailView.getRootView().findViewById(R.id.roundBg);
        if (roundModeThumbnailBackground == null) {
            Log.info("SnapShotAnimation", "updateRoundModeThumbnailBackground: roundModeThumbnailBackground is null!");
            return;
        }

        int bgWidth = roundModeThumbnailBackground.getWidth();
        int bgHeight = roundModeThumbnailBackground.getHeight();
        // The drawable is sized to the background's current width and height; a null bitmap clears
        // the image.
        Drawable drawable = thumbnailBmp == null ? null : BitmapUtil.toThumbnailDrawable(thumbnailBmp, bgWidth, bgHeight);
        roundModeThumbnailBackground.setImageDrawable(drawable);

        int visibility;
        if (RoundModeThumAnimType.HIDE.equals(animType)) {
            visibility = View.GONE;
        } else if (RoundModeThumAnimType.SHOW.equals(animType)) {
            visibility = View.VISIBLE;
        } else {
            // IGNORE still replaces the image above but keeps the current visibility.
            Log.pass();
            return;
        }
        roundModeThumbnailBackground.setBorderVisibility(visibility);
    }
}
