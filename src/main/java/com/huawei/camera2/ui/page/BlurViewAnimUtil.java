/*
 * Shows a blurred still frame over the camera preview while it changes, fading one container view
 * in and out with property animators. The same class animates the head and foot background alpha
 * and four preview mask strips when the preview size changes. Callers pass a bitmap to showBlur,
 * showBlurImmediately or showStopFrame, and later call hideBlur or hideStopFrame. A hide requested
 * while a show animation runs is stored in two flags and carried out by that animation's end
 * listener. On auto-popup cameras, setRawBitmap arms a camera-switch path that turns, shrinks and
 * fades the raw frame before the blurred frame fades back. Alpha increases from a size change
 * animate at once, while decreases wait until the blur is hidden, and every bitmap handed in is
 * recycled when the blur layout is hidden.
 */
package com.huawei.camera2.ui.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.concurrent.RejectedExecutionException;

public class BlurViewAnimUtil {
    /**
     * Hide durations in milliseconds for callers of hideBlur; hideBlur treats a duration of 0 as
     * "hide with no animation" rather than as a zero-length fade.
     */
    public static final long DURATION_HIDE_BLUR = 150;
    /**
     * Show duration used by showStopFrame, much shorter than the 200 ms blur fade, so the frozen
     * frame appears almost at once.
     */
    public static final long DURATION_STOP_FRAME = 10;
    public static final long DURATION_HIDE_BLUR_ON_HOT_BOOT = 25;
    /**
     * Passed unchanged to ImageUtils.blurImage by blurImage.
     */
    private static final int BLUR_FACTOR = 25;

    private String TAG = "BlurUtil";
    private Context mContext;
    private RelativeLayout mAnimTarget;
    private ImageView mBlurView;

    /**
     * The bitmap currently shown in the blur view; owned by this class once set, and recycled and
     * cleared by hideBlurLayout.
     */
    private Bitmap mBlurBitmap;
    /**
     * True only while a bitmap is being set on the blur view; isShowingBlur counts it as part of
     * showing.
     */
    private boolean isPreparingImage = false;
    /**
     * Pending hide requests made while a show animation runs. They are read and cleared by
     * whichever show animation ends, and hideBlur always clears the other flag, so at most one is
     * set.
     */
    private boolean shouldDoHideBlurAnim = false;
    private boolean shouldHideBlurWithoutAnim = false;
    private final View mHeadBackground;
    private final ImageView mFootBackground;
    private final View topPreviewMask;
    private final View bottomPreviewMask;
    private final View leftPreviewMask;
    private final View rightPreviewMask;
    private final View fullBlackBackground;
    /**
     * Fades the container from its current alpha to 1; its end listener applies any pending hide
     * request.
     */
    private ObjectAnimator mShowBlurAnim;
    /**
     * Fades the container from its current alpha to 0; its duration is set on each call by
     * hideBlur or hideStopFrame.
     */
    private ObjectAnimator mHideBlurAnim;
    /**
     * Runs 0 to 1 and drives the head and foot alpha changes plus the mask strip layout through a
     * single update listener.
     */
    private ValueAnimator mSizeChangedAnim;
    /**
     * The foot view's drawable captured the first time updateFootBackground swaps in the alternate
     * image, so it can be restored later.
     */
    private Drawable mFootBackgroundOriginRes;
    /**
     * "From" alphas are read from the views when a size change or hide starts; "to" alphas come
     * from getHeadBackgroundAlpha and getFootBackgroundAlpha. The size animator interpolates
     * between them, and an equal pair means no change.
     */
    private float mHeadBgAlphaFrom = 1.0f;
    private float mHeadBgAlphaTo = 1.0f;
    private float mFootBgAlphaFrom = 1.0f;
    private float mFootBgAlphaTo = 1.0f;
    private static final long DURATION_SHOW_BLUR = 200;

    /**
     * While true, the next onPreviewSizeChanged applies alphas directly instead of animating them.
     */
    private boolean isFirstEntrance = true;
    /**
     * Ensures the foot image is swapped at most once per run of the size animator; reset in its
     * end listener.
     */
    private boolean hasChangedFootAreaBgPicture = false;

    /**
     * Mask params before and after the latest updatePreviewMaskParam call; the mask animation
     * interpolates from the last to the current values.
     */
    RelativeLayout.LayoutParams mLastMaskLayoutParam;
    RelativeLayout.LayoutParams mCurMaskLayoutParam;
    private static final float RATIO_LOW = 0.0F;
    private static final float RATIO_HIGH = 1.0F;
    private static final long ALPHA_CHANGE_DURING = 200;
    /**
     * Foot alpha below which the size animator swaps the foot image, so the swap happens while the
     * foot is mostly transparent.
     */
    private static final float ALPHA_CHANGE_PICTURE = 0.4F;

    private AnimatorSet cameraSwitchBeginAnimation;
    private AnimatorSet cameraSwitchEndAnimation;
    private static final int CAMERA_SWITCH_ANIMATION_BEGIN_ROTATION = 3;
    private static final int CAMERA_SWITCH_ANIMATION_END_ROTATION = -3;
    private static final float CAMEA_SWITCH_ANIMATION_SCALE_RATIO = 0.95f;
    /**
     * Camera-switch fade 0 to 1 to 0, used when a hide was requested during the begin set; its end
     * listener hides the layout.
     */
    private ValueAnimator blurShowAndHideAnim;
    private ValueAnimator blurShowAnim;
    /**
     * Set by setRawBitmap and cleared by the next showBlur, so each call arms exactly one
     * camera-switch pass.
     */
    private boolean isCameraSwitchState = false;
    private Bitmap rawBitmap = null;
    private static final String BLUR_ANIMATION_PROPERTY_NAME_ROTATIONY = "rotationY";
    private static final String BLUR_ANIMATION_PROPERTY_NAME_ALPHA = "alpha";
    /**
     * Pixel slack for deciding the preview fills the parent height in updatePreviewMaskAnitmation.
     */
    private static final int HEIGHT_TOLERANCE = 10;
    /**
     * Pixel slack for deciding the preview reaches below the 4:3 preview area.
     */
    private static final int PREVIEW_DECIDE_FOOTBAR_TOLEERANCE = 1;


    /**
     * The foot background is cast to ImageView, so callers must pass an ImageView there. The
     * camera-switch animators are built only on auto-popup cameras and stay null otherwise.
     */
    public BlurViewAnimUtil(Context context, RelativeLayout animTarget, ImageView blurView, View headBackground,
                            View footBackground, View topMask, View bottomMask, View leftMask, View rightMask, View fullBlackBack) {
        this.mContext = context;
        this.mAnimTarget = animTarget;
        this.mBlurView = blurView;
        this.mHeadBackground = headBackground;
        this.mFootBackground = (ImageView) footBackground;
        this.topPreviewMask = topMask;
        this.bottomPreviewMask = bottomMask;
        this.leftPreviewMask = leftMask;
        this.rightPreviewMask = rightMask;
        this.fullBlackBackground = fullBlackBack;
        // The size animator must exist before any hide animation starts, because the hide listener
        // may start it.
        initSizeChangeAnimator(headBackground, footBackground);
        // A single-value ObjectAnimator starts from the property's current value, so the container
        // alpha is set to 0 here and the first show fades from fully transparent.
        mShowBlurAnim = ObjectAnimator.ofFloat(mAnimTarget, "alpha", 1.0f);
        mAnimTarget.setAlpha(0.0f);
        mShowBlurAnim.setDuration(DURATION_SHOW_BLUR);
        mShowBlurAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimTarget.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.begin(TAG, "onShowBlurViewAnimationEnd");
                // Applies a hide that hideBlur asked for mid-show; the no-animation request is
                // checked first, and each flag is cleared once used.
                if (shouldHideBlurWithoutAnim) {
                    Log.d(TAG, "hide blur layout without animation");
                    hideBlurLayout();
                    shouldHideBlurWithoutAnim = false;
                } else if (shouldDoHideBlurAnim) {
                    Log.d(TAG, "hide blur layout with animation");
                    mHideBlurAnim.start();
                    shouldDoHideBlurAnim = false;
                }
                Log.end(TAG, "onShowBlurViewAnimationEnd");
            }
        });
        mHideBlurAnim = ObjectAnimator.ofFloat(mAnimTarget, "alpha", 0.0f);
        mHideBlurAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "onHideBlurViewAnimationStart");
                super.onAnimationStart(animation);
                // Starts any deferred head or foot alpha decrease together with the fade-out, so
                // the backgrounds change while the blur still covers the preview.
                startPreviewSmallToBigAnimIfNeeded();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.begin(TAG, "onHideBlurViewAnimationEnd");
                hideBlurLayout();
                Log.end(TAG, "onHideBlurViewAnimationEnd");
            }
        });
        // The switch animators exist only on auto-popup cameras; other methods check this
        // condition before touching them.
        if(AppUtil.isAutoPopupCamera()) {
            initCameraSwitchAnimation();
        }
    }

    private void initCameraSwitchBeginAnimation() {
        // Scale goes 1 to 0.95 through an update listener, because one ObjectAnimator drives only
        // one property and both axes must move together.
        ValueAnimator scaleInAnimation = ValueAnimator.ofFloat(RATIO_HIGH, CAMEA_SWITCH_ANIMATION_SCALE_RATIO);
        scaleInAnimation.setDuration(DURATION_SHOW_BLUR);
        scaleInAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                mAnimTarget.setScaleX(animatedValue);
                mAnimTarget.setScaleY(animatedValue);
            }
        });

        // Turns the container from 0 to 3 degrees about Y while it shrinks and fades.
        ValueAnimator rotateInAnimation = ObjectAnimator.ofFloat(mAnimTarget, BLUR_ANIMATION_PROPERTY_NAME_ROTATIONY, 0, CAMERA_SWITCH_ANIMATION_BEGIN_ROTATION);
        rotateInAnimation.setDuration(DURATION_SHOW_BLUR);

        // Fades the raw frame from 1 to 0, so the container is invisible when the bitmap is
        // swapped in the end listener.
        ValueAnimator fadeOutAnimation = ObjectAnimator.ofFloat(mAnimTarget, BLUR_ANIMATION_PROPERTY_NAME_ALPHA, RATIO_HIGH, RATIO_LOW);
        fadeOutAnimation.setInterpolator(AppUtil.getInterpolator(R.interpolator.easing_type_camera_switch_alpha));
        fadeOutAnimation.setDuration(DURATION_SHOW_BLUR);

        fadeOutAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "cameraSwitchBeginAnimation onAnimationStart");
                mAnimTarget.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "cameraSwitchBeginAnimation onAnimationEnd");
                // The raw frame is replaced with the blurred bitmap while alpha is 0, so the swap
                // is not seen.
                setBlurImage(mBlurBitmap);
                if (shouldHideBlurWithoutAnim) {
                    Log.d(TAG, "hide blur layout without animation");
                    startPreviewSmallToBigAnimIfNeeded();
                    hideBlurLayout();
                    shouldHideBlurWithoutAnim = false;
                } else if (shouldDoHideBlurAnim) {
                    Log.d(TAG, "hide blur layout with animation");
                    startPreviewSmallToBigAnimIfNeeded();
                    cameraSwitchEndAnimation.start();
                    blurShowAndHideAnim.start();
                    shouldDoHideBlurAnim = false;
                } else {
                    cameraSwitchEndAnimation.start();
                    blurShowAnim.start();
                }
            }

        });


        cameraSwitchBeginAnimation = new AnimatorSet();
        // All three run for 200 ms in parallel; only the fade carries the listener that decides
        // what follows.
        cameraSwitchBeginAnimation.playTogether(rotateInAnimation, scaleInAnimation, fadeOutAnimation);
    }

    private void initCameraSwitchEndAnimation() {

        // Three values make the alpha rise to 1 at mid-duration and fall back to 0 by the end.
        blurShowAndHideAnim = ObjectAnimator.ofFloat(mAnimTarget, BLUR_ANIMATION_PROPERTY_NAME_ALPHA, RATIO_LOW, RATIO_HIGH, RATIO_LOW);
        blurShowAndHideAnim.setDuration(DURATION_SHOW_BLUR);
        blurShowAndHideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideBlurLayout();
            }
        });

        // Has no listener, so the layout stays visible after it ends.
        blurShowAnim = ObjectAnimator.ofFloat(mAnimTarget, BLUR_ANIMATION_PROPERTY_NAME_ALPHA, RATIO_LOW, RATIO_HIGH);
        blurShowAnim.setDuration(DURATION_SHOW_BLUR);

        // Scales back from 0.95 to 1, mirroring the begin set.
        ValueAnimator scaleOutAnimation = ValueAnimator.ofFloat(CAMEA_SWITCH_ANIMATION_SCALE_RATIO, RATIO_HIGH);
        scaleOutAnimation.setDuration(DURATION_SHOW_BLUR);
        scaleOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                mAnimTarget.setScaleX(animatedValue);
                mAnimTarget.setScaleY(animatedValue);
            }
        });

        ValueAnimator rotateOutAnimation = ObjectAnimator.ofFloat(mAnimTarget, BLUR_ANIMATION_PROPERTY_NAME_ROTATIONY, CAMERA_SWITCH_ANIMATION_END_ROTATION, 0);
        rotateOutAnimation.setDuration(DURATION_SHOW_BLUR);
        rotateOutAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "cameraSwitchEndAnimation onAnimationStart");
                // Jumps from the begin set's +3 degrees to -3 before easing back to 0.
                mAnimTarget.setRotationY(CAMERA_SWITCH_ANIMATION_END_ROTATION);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "cameraSwitchEndAnimation onAnimationEnd");
                // A hide requested while the end set ran is applied here without any further fade.
                if (shouldHideBlurWithoutAnim) {
                    Log.d(TAG, "hide blur layout without animation");
                    startPreviewSmallToBigAnimIfNeeded();
                    hideBlurLayout();
                    shouldHideBlurWithoutAnim = false;
                } else if (shouldDoHideBlurAnim) {
                    Log.d(TAG, "hide blur layout with animation");
                    startPreviewSmallToBigAnimIfNeeded();
                    hideBlurLayout();
                    shouldDoHideBlurAnim = false;
                }
            }
        });
        cameraSwitchEndAnimation = new AnimatorSet();
        cameraSwitchEndAnimation.playTogether(rotateOutAnimation, scaleOutAnimation);
    }

    private void initCameraSwitchAnimation() {
        initCameraSwitchBeginAnimation();
        initCameraSwitchEndAnimation();
    }

    /**
     * The raw frame becomes the first image of the next showBlur; on auto-popup cameras it is
     * recycled when the blur layout is hidden.
     */
    public void setRawBitmap(Bitmap rawBitmap) {
        this.rawBitmap = rawBitmap;
        isCameraSwitchState = true;
    }

    /**
     * Resets the container to transparent and gone, hides the black backdrop, and frees both
     * bitmaps. After this, isBlurHidden is true and a new show can start.
     */
    private void hideBlurLayout() {
        if (mAnimTarget != null) {
            mAnimTarget.setAlpha(0.0f);
            mAnimTarget.setVisibility(View.GONE);
        }

        if (fullBlackBackground != null && fullBlackBackground.getVisibility() == View.VISIBLE) {
            fullBlackBackground.setVisibility(View.GONE);
        }

        if (mBlurView != null) {
            // Detaches the bitmap from the ImageView before it is recycled, so the view never
            // draws a recycled bitmap.
            mBlurView.setImageResource(0);
        }
        if (mBlurBitmap != null && !mBlurBitmap.isRecycled()) {
            mBlurBitmap.recycle();
            mBlurBitmap = null;
        }
        if ((AppUtil.isAutoPopupCamera())) {
            if (rawBitmap != null && !rawBitmap.isRecycled()) {
                rawBitmap.recycle();
                rawBitmap = null;
            }
        }
    }

    /**
     * Starts the size animator only for alpha decreases; increases are started directly by
     * onPreviewSizeChanged. It is called from the hide paths, so backgrounds only turn more
     * transparent as the blur goes away.
     */
    private void startPreviewSmallToBigAnimIfNeeded() {
        if (mHeadBgAlphaTo < mHeadBgAlphaFrom || mFootBgAlphaTo < mFootBgAlphaFrom) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Cancel then start restarts from 0 even if a run is already in progress.
                    mSizeChangedAnim.cancel();
                    mSizeChangedAnim.start();
                }
            });
        }
    }

    /**
     * Lays out the top, bottom, left and right mask strips for progress animateValue in 0..1. It
     * does nothing until updatePreviewMaskParam has stored a current param.
     */
    private void updatePreviewMaskAnitmation(float animateValue) {
        Log.d(TAG, "updatePreviewMaskAnitmation animateValue:" + animateValue);
        if (mCurMaskLayoutParam == null) {
            Log.d(TAG, "updatePreviewMaskAnitmation mCurMaskLayoutParam null");
            return;
        }

        int lastMaskWidth;
        int lastMaskHeight;
        int lastRightMarginWidth;

        int curMaskWidth;
        int curLayoutHeight;
        int curMaskHeight;
        int curMaskRightMarginWidth;

        // With no previous param, the frame is the current param's full size and only the strip
        // thickness scales with progress, to a tenth of the width and height at 1.
        if (mLastMaskLayoutParam == null) {
            lastMaskWidth = 0;
            lastMaskHeight = 0;
            lastRightMarginWidth = mCurMaskLayoutParam.topMargin;

            curMaskWidth = mCurMaskLayoutParam.width;
            curLayoutHeight = mCurMaskLayoutParam.height;
            // Example: width 1080 at progress 1 gives a strip width of 108.
            curMaskRightMarginWidth = (int)(curMaskWidth * animateValue) / 10;
            curMaskHeight = (int)(curLayoutHeight * animateValue) / 10;
        } else {
            lastMaskWidth = mLastMaskLayoutParam.width;
            lastMaskHeight = mLastMaskLayoutParam.height;
            lastRightMarginWidth = mLastMaskLayoutParam.topMargin;

            // Example: last width 1000, current 1080, progress 0.5 gives 1000 + (int) 40 = 1040.
            curMaskWidth = lastMaskWidth;
            curMaskWidth += (int)(((mCurMaskLayoutParam.width - lastMaskWidth) * animateValue));

            curLayoutHeight = lastMaskHeight;
            curLayoutHeight += (int)(((mCurMaskLayoutParam.height - lastMaskHeight) * animateValue));

            // Strips are 3/20 of the interpolated frame; a 1040-wide frame gives 1040 * 3 / 20 =
            // 156.
            curMaskRightMarginWidth = curMaskWidth * 3 / 20;
            curMaskHeight = curLayoutHeight * 3 / 20;
        }

        Log.d(TAG, "updatePreviewMaskAnitmation fromWidth:" + lastMaskWidth
                     + " fromHeight:" + lastMaskHeight + " fromTopMargin" + lastRightMarginWidth
                     + " layoutWidth:" + curMaskWidth + " layoutHeight:" + curLayoutHeight
                     + " maskWidth:" + curMaskRightMarginWidth + " maskHeight:" + curMaskHeight);

        // Copies the current params so their rules and other margins carry over to every strip.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mCurMaskLayoutParam);
        lp.height = curLayoutHeight;
        lp.width = curMaskWidth;
        lp.topMargin = lastRightMarginWidth;
        // Top margin moves linearly from the last value to the current one; from 0 to 200 at
        // progress 0.5 gives 100.
        lp.topMargin += (int)((mCurMaskLayoutParam.topMargin - lastRightMarginWidth) * animateValue);

        // When the frame starts at the top and nearly fills the parent, the top strip shrinks to a
        // tenth of the height and the bottom strip grows by the same amount. Example: height 2000
        // and strip height 300 give tolerance 300 - 200 = 100, so the top covers 0..200, the sides
        // 200..1600 and the bottom 1600..2000.
        int heightTolerance = 0;
        if (lastRightMarginWidth == 0 && ((View) mAnimTarget.getParent()).getHeight() - curLayoutHeight < HEIGHT_TOLERANCE) {
            heightTolerance = curMaskHeight - curLayoutHeight / 10;
        }

        RelativeLayout.LayoutParams topLP = new RelativeLayout.LayoutParams(lp);
        topLP.height = curMaskHeight - heightTolerance;
        topPreviewMask.setLayoutParams(topLP);

        RelativeLayout.LayoutParams bottomLP = new RelativeLayout.LayoutParams(lp);
        // Places the bottom strip so it ends at the frame's bottom edge.
        bottomLP.topMargin += bottomLP.height - curMaskHeight - heightTolerance;
        bottomLP.height = curMaskHeight + heightTolerance;
        bottomPreviewMask.setLayoutParams(bottomLP);

        RelativeLayout.LayoutParams leftLP = new RelativeLayout.LayoutParams(lp);
        leftLP.leftMargin = 0;
        leftLP.width = curMaskRightMarginWidth;
        // The side strips fill the height left between the top and bottom strips.
        leftLP.height -= curMaskHeight * 2;
        leftLP.topMargin += curMaskHeight - heightTolerance;
        // Clears any horizontal-centering rule copied from the current params, so the left
        // alignment takes effect; the right strip does the same.
        leftLP.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        leftLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftPreviewMask.setLayoutParams(leftLP);

        RelativeLayout.LayoutParams rightLP = new RelativeLayout.LayoutParams(lp);
        rightLP.rightMargin = 0;
        rightLP.width = curMaskRightMarginWidth;
        rightLP.height -= curMaskHeight * 2;
        rightLP.topMargin += curMaskHeight - heightTolerance;
        rightLP.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        rightLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightPreviewMask.setLayoutParams(rightLP);

    }

    /**
     * Stores a new mask param and either snaps the strips to it or leaves the change for the size
     * animator. The first non-null param is stored as both last and current, then drawn at full
     * progress.
     */
    public void updatePreviewMaskParam(RelativeLayout.LayoutParams lp) {
        Log.d(TAG, "updatePreviewMaskParam LayoutParams:" + lp);

        if (mCurMaskLayoutParam == null && lp != null) {
            mCurMaskLayoutParam = lp;
            mLastMaskLayoutParam = mCurMaskLayoutParam;
            updatePreviewMaskAnitmation(RATIO_HIGH);
        } else {
            // The previous current param becomes the starting point of the next interpolation.
            mLastMaskLayoutParam = mCurMaskLayoutParam;
            mCurMaskLayoutParam = lp;

            // When sizes match, or there was no previous param, the strips are laid out at once; a
            // size change is left for the size animator to interpolate.
            if (mLastMaskLayoutParam == null) {
                updatePreviewMaskAnitmation(RATIO_HIGH);
            } else if (mCurMaskLayoutParam != null && mCurMaskLayoutParam.height == mLastMaskLayoutParam.height
                && mCurMaskLayoutParam.width == mLastMaskLayoutParam.width) {
                updatePreviewMaskAnitmation(RATIO_HIGH);
            }

            if (mLastMaskLayoutParam != null) {
                Log.d(TAG, "last layout param: height:" + mLastMaskLayoutParam.height
                             + " width:" + mLastMaskLayoutParam.width);
            }
            if (mCurMaskLayoutParam != null) {
                Log.d(TAG, "cur layout param: height:" + mCurMaskLayoutParam.height
                             + " width:" + mCurMaskLayoutParam.width);
            }
        }
    }

    /**
     * Builds the shared 200 ms animator whose progress moves head alpha, foot alpha and mask
     * strips together. From and to values are read on each frame, so callers can change them
     * before restarting it.
     */
    private void initSizeChangeAnimator(final View headBackground, final View footBackground) {
        mSizeChangedAnim = ValueAnimator.ofFloat(0f, 1f);
        mSizeChangedAnim.setDuration(DURATION_SHOW_BLUR);
        mSizeChangedAnim.setInterpolator(AppUtil.getInterpolator(R.interpolator.easing_type_natural_5));
        mSizeChangedAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animateValue = (float) animation.getAnimatedValue();

                // Skipped when the from and to values are equal, so a view's alpha is not touched
                // when it has nothing to change.
                if (!MathUtil.floatEqual(mHeadBgAlphaTo, mHeadBgAlphaFrom)) {
                    mHeadBackground.setAlpha(mHeadBgAlphaFrom + (mHeadBgAlphaTo - mHeadBgAlphaFrom) * animateValue);
                }

                if (!MathUtil.floatEqual(mFootBgAlphaTo, mFootBgAlphaFrom)) {
                    // Example: foot going from 1.0 to 0.2 gives 0.6 at progress 0.5, and first
                    // goes below 0.4 at about 0.8, where the image is swapped.
                    final float alphaValue = mFootBgAlphaFrom + (mFootBgAlphaTo - mFootBgAlphaFrom) * animateValue;
                    mFootBackground.setAlpha(alphaValue);
                    // The swap happens once per run and only when the device configuration
                    // supports it; going up from 0.2, it fires on the first frame and restores the
                    // original image.
                    if (alphaValue < ALPHA_CHANGE_PICTURE && !hasChangedFootAreaBgPicture) {
                        if (CustomConfigurationUtil.isDMSupported()) {
                            updateFootBackground(mFootBgAlphaTo);
                            hasChangedFootAreaBgPicture = true;
                        }
                    }

                }
                // Mask strips follow the same progress, so they stay in step with the background
                // alphas.
                updatePreviewMaskAnitmation(animateValue);
            }
        });

        mSizeChangedAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "mSizeChangedAnim onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-arms the once-per-run foot image swap for the next run.
                hasChangedFootAreaBgPicture = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * A target alpha of 1 restores the captured original drawable. Any other target first captures
     * the original if not yet saved, then shows the alternate foot image.
     */
    private void updateFootBackground(float footAlphaTo) {
        if (MathUtil.floatEqual(footAlphaTo, RATIO_HIGH)) {
            if (mFootBackgroundOriginRes != null) {
                mFootBackground.setImageDrawable(mFootBackgroundOriginRes);
            }
        } else {
            if (mFootBackgroundOriginRes == null) {
                Log.d(TAG, "updateFootBackground set mFootBackgroundOriginRes");
                mFootBackgroundOriginRes = mFootBackground.getDrawable();
            }
            mFootBackground.setImageResource(R.drawable.camera_layout_bg_foot1);
        }
    }

    /**
     * On auto-popup cameras the listener is also attached to both camera-switch sets, so it hears
     * their start and end.
     */
    public void addShowBlurAnimListener(Animator.AnimatorListener listener) {
        mShowBlurAnim.addListener(listener);
        if (AppUtil.isAutoPopupCamera() && cameraSwitchBeginAnimation != null) {
            cameraSwitchBeginAnimation.addListener(listener);
            cameraSwitchEndAnimation.addListener(listener);
        }
    }

    public void addHideBlurAnimListener(Animator.AnimatorListener listener) {
        mHideBlurAnim.addListener(listener);
    }

    /**
     * Removes the listener from the plain show animator only.
     */
    public void removeShowBlurAnimListener(Animator.AnimatorListener listener) {
        mShowBlurAnim.removeListener(listener);
    }

    public void removeHideBlurAnimListener(Animator.AnimatorListener listener) {
        mHideBlurAnim.removeListener(listener);
    }

    /**
     * Counts as showing while the fade-in has started, a bitmap is being set, or either
     * camera-switch set is running; hideBlur uses this to defer hides.
     */
    public boolean isShowingBlur() {
        if (mShowBlurAnim.isStarted() || isPreparingImage) {
            Log.d(TAG, "isShowingBlur");
            return true;
        }
        if (AppUtil.isAutoPopupCamera() && cameraSwitchBeginAnimation != null && cameraSwitchEndAnimation != null
            && (cameraSwitchBeginAnimation.isStarted() || cameraSwitchEndAnimation.isStarted())) {
            Log.d(TAG, "Popup Camera isShowingBlur");
            return true;
        }
        return false;
    }

    /**
     * Alpha-based, with a 0.001 tolerance; during a fade the container is neither shown nor
     * hidden.
     */
    public boolean isBlurShown() {
        return Math.abs(mAnimTarget.getAlpha() - 1.0f) < 0.001f;
    }

    public boolean isBlurHidden() {
        return Math.abs(mAnimTarget.getAlpha() - 0.0f) < 0.001f;
    }

    public boolean isHidingBlur() {
        return mHideBlurAnim.isStarted();
    }

    /**
     * Recomputes the head and foot target alphas for a new preview size and either applies them at
     * once on the first call or animates increases. Decreases are left for the next hide.
     */
    public void onPreviewSizeChanged(Size previewSize, String modeName) {
        Log.d(TAG, "onPreviewSizeChanged size:" + previewSize);

        // Preview ratio is width over height, while screen ratio is height over width; for a
        // 4000x3000 size previewRatio is about 1.333.
        float previewRatio = ((float) previewSize.getWidth()) / previewSize.getHeight();
        float screenRatio = (float) UIUtil.getMainViewPageHeight((Activity) mContext)
                    / UIUtil.getMainViewPageWidth((Activity) mContext);
        // From-values are snapshots of what is currently on screen, so an animation continues from
        // wherever a previous one stopped.
        mFootBgAlphaFrom = mFootBackground.getAlpha();
        mHeadBgAlphaFrom = mHeadBackground.getAlpha();

        int footBackgroundTop = UIUtil.calcAlignTop(mContext, screenRatio, previewRatio);
        // The gap below the preview: page height minus the top offset minus the preview height,
        // which is page width times previewRatio. Example: page 2340x1080, ratio 1.333 and top
        // offset 200 give 2340 - 200 - 1440 = 700.
        int marginBottom = (int) (UIUtil.getMainViewPageHeight((Activity) mContext)
                                - footBackgroundTop - UIUtil.getMainViewPageWidth((Activity) mContext) * previewRatio);

        //Set whether foot background is need displayed
        mFootBgAlphaTo = getFootBackgroundAlpha(marginBottom, modeName);
        mHeadBgAlphaTo = getHeadBackgroundAlpha(marginBottom, footBackgroundTop);

        // The first call sets alphas, the foot image and the masks directly on the main thread,
        // with no animation.
        if (isFirstEntrance) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "mHeadBackground setAlpha " + mHeadBgAlphaTo);
                    mHeadBackground.setAlpha(mHeadBgAlphaTo);
                    Log.d(TAG, "mFootBackground setAlpha " + mFootBgAlphaTo);
                    mFootBackground.setAlpha(mFootBgAlphaTo);
                    updateFootBackground(mFootBgAlphaTo);
                    updatePreviewMaskAnitmation(RATIO_HIGH);
                }
            });
            isFirstEntrance = false;
        } else {
            // Only increases start here; decreases stay pending until
            // startPreviewSmallToBigAnimIfNeeded runs from a hide.
            if (mHeadBgAlphaTo > mHeadBgAlphaFrom || mFootBgAlphaTo > mFootBgAlphaFrom) {
                HandlerThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mSizeChangedAnim.cancel();
                        mSizeChangedAnim.start();
                    }
                });
            }
        }
        Log.d(TAG, "onPreviewSizeChanged head:" + mHeadBgAlphaFrom + "->" + mHeadBgAlphaTo + " foot:"
            + mFootBgAlphaFrom + "->" + mFootBgAlphaTo);
    }

    /**
     * Ignored while a show or hide is running or the blur is fully shown; the bitmap becomes owned
     * by this class and is recycled on hide.
     */
    public void showBlur(Bitmap bitmap) {
        if (isShowingBlur() || isBlurShown() || isHidingBlur()) {
            Log.w(TAG, "showBlur: show anim is running or blur has been shown");
        } else {
            mBlurBitmap = bitmap;
            mShowBlurAnim.setDuration(DURATION_SHOW_BLUR);
            // Camera-switch path: a black backdrop appears and the raw frame is shown first. The
            // blurred bitmap is set later by the begin set's end listener.
            if((AppUtil.isAutoPopupCamera()) && isCameraSwitchState){
                fullBlackBackground.setVisibility(View.VISIBLE);
                setBlurImage(rawBitmap);
                cameraSwitchBeginAnimation.start();
                isCameraSwitchState = false;
            } else {
                setBlurImage(mBlurBitmap);
                mShowBlurAnim.start();
            }
        }
    }

    /**
     * Skips only when already fully shown. Otherwise it stops any running show or hide, sets the
     * new bitmap, and starts the fade on the view's message queue.
     */
    public void showBlurImmediately(Bitmap bitmap) {
        if (isBlurShown()) {
            Log.w(TAG, "showBlurImmediately: blur has been shown");
            return;
        }

        // Cancelling can fire end listeners, which may hide the layout and recycle the previous
        // bitmap; so the new bitmap is stored and set only after this.
        if (isShowingBlur() || isHidingBlur()) {
            mShowBlurAnim.cancel();
            mHideBlurAnim.cancel();
        }

        mBlurBitmap = bitmap;
        setBlurImage(mBlurBitmap);
        // Posting delays the start until the view's next message, after the image change has been
        // queued.
        mAnimTarget.post(new Runnable() {
            @Override
            public void run() {
                Log.begin(TAG, "showBlurViewImmediately");
                mShowBlurAnim.setDuration(DURATION_SHOW_BLUR);
                mShowBlurAnim.start();
                Log.end(TAG, "showBlurViewImmediately");
            }
        });
    }

    /**
     * A duration of 0 hides without animation; any other value is the fade length in milliseconds.
     */
    public void hideBlur(long duraiton) {
        boolean hideBlurWithoutAnimation = (duraiton == 0) ? true : false;
        // A show is running, so the request is recorded and applied by that animation's end
        // listener.
        if (isShowingBlur()) {
            Log.w(TAG, "hideBlur: show anim is running");
            if (hideBlurWithoutAnimation) {
                shouldHideBlurWithoutAnim = true;
                shouldDoHideBlurAnim = false;
            } else {
                shouldDoHideBlurAnim = true;
                shouldHideBlurWithoutAnim = false;
            }
        } else if (isHidingBlur() || isBlurHidden()) {
            Log.w(TAG, "hideBlur: hide anim is running or blur has been hidden");
            shouldDoHideBlurAnim = false;
            shouldHideBlurWithoutAnim = false;
            mFootBgAlphaFrom = mFootBackground.getAlpha();
            mHeadBgAlphaFrom = mHeadBackground.getAlpha();
            startPreviewSmallToBigAnimIfNeeded();
        } else {
            shouldDoHideBlurAnim = false;
            shouldHideBlurWithoutAnim = false;
            startPreviewSmallToBigAnimIfNeeded();
            if (hideBlurWithoutAnimation) {
                Log.d(TAG, "hide blur without animation.");
                hideBlurLayout();
            } else {
                mHideBlurAnim.setDuration(duraiton);
                mHideBlurAnim.start();
            }
        }
    }

    /**
     * Copies the input into a new mutable ARGB_8888 bitmap and blurs the copy in place, leaving
     * the input unchanged. The caller owns the result.
     */
    public Bitmap blurImage(Bitmap inputBitmap) {
        long startTime = System.currentTimeMillis();
        Bitmap blurBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
        ImageUtils.blurImage(mContext, blurBitmap, blurBitmap, BLUR_FACTOR);
        Log.i(TAG, "blur cost time : " + (System.currentTimeMillis() - startTime));
        return blurBitmap;
    }

    /**
     * The flag brackets the set so isShowingBlur reports true during it.
     */
    public void setBlurImage(Bitmap blurImage) {
        isPreparingImage = true;
        if (mBlurView != null) {
            Log.begin(TAG, "setBlurBitmap");
            mBlurView.setImageBitmap(blurImage);
            Log.end(TAG, "setBlurBitmap");
        }
        isPreparingImage = false;
    }

    /**
     * Like showBlur but with a 10 ms fade and no camera-switch path. The duration stays 10 ms
     * until the next show sets it again.
     */
    public void showStopFrame(Bitmap bitmap) {
        if (isShowingBlur() || isBlurShown() || isHidingBlur()) {
            Log.w(TAG, "showStopFrame: show anim is running or blur has been shown");
        } else {
            mBlurBitmap = bitmap;
            isPreparingImage = true;
            if (mBlurView != null) {
                mBlurView.setImageBitmap(mBlurBitmap);
            }
            isPreparingImage = false;
            mShowBlurAnim.setDuration(DURATION_STOP_FRAME);
            mShowBlurAnim.start();
        }
    }

    public void hideStopFrame() {
        // Only an animated hide can be deferred here; a no-animation flag set earlier by hideBlur
        // is left as it is.
        if (isShowingBlur()) {
            Log.w(TAG, "hideStopFrame: show anim is running");
            shouldDoHideBlurAnim = true;
        } else if (isHidingBlur() || isBlurHidden()) {
            Log.w(TAG, "hideStopFrame: hide anim is running or blur has been hidden");
            shouldDoHideBlurAnim = false;
        } else {
            shouldDoHideBlurAnim = false;
            // Fades the stop frame out over 80 ms.
            mHideBlurAnim.setDuration(80);
            mHideBlurAnim.start();
        }
    }

    /**
     * Initializes ImageUtils on a background pool thread; if the pool refuses the task,
     * initialization is skipped and only logged.
     */
    public void initImageUtils() {
        try {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "ImageUtils.initImageUtils");
                    ImageUtils.initImageUtils(mContext);
                    Log.end(TAG, "ImageUtils.initImageUtils");
                }
            });
        } catch (RejectedExecutionException e) {
            Log.d(TAG, "initImageUtils catch RejectedExecutionException!");
        }
    }

    /**
     * Uses the same margin calculation as onPreviewSizeChanged but applies the target alphas and
     * foot image at once, without animation, and leaves the from-values unchanged.
     */
    public void updateHeadFootBg(Size previewSize, String modeName) {
        float previewRatio = ((float) previewSize.getWidth()) / previewSize.getHeight();
        float screenRatio = (float) UIUtil.getMainViewPageHeight((Activity) mContext)
            / UIUtil.getMainViewPageWidth((Activity) mContext);

        int footBackGroundTop = UIUtil.calcAlignTop(mContext, screenRatio, previewRatio);
        int marginBottom = (int) (UIUtil.getMainViewPageHeight((Activity) mContext)
            - footBackGroundTop - UIUtil.getMainViewPageWidth((Activity) mContext) * previewRatio);
        mFootBgAlphaTo = getFootBackgroundAlpha(marginBottom, modeName);
        mHeadBgAlphaTo = getHeadBackgroundAlpha(marginBottom, footBackGroundTop);

        Log.d(TAG, "updateFootBg size:" + previewSize + " set footBgAlphaTo = " + mFootBgAlphaTo);

        mFootBackground.setAlpha(mFootBgAlphaTo);
        updateFootBackground(mFootBgAlphaTo);
        mHeadBackground.setAlpha(mHeadBgAlphaTo);
    }

    /**
     * The foot background is translucent, or hidden for some modes, when the preview
     * reaches below the 4:3 preview area; it is always hidden when the boolean config is set.
     */
    private float getFootBackgroundAlpha(int marginBottom, String modeName) {
        float footBgAlphaTo = RATIO_HIGH;
        // True when the preview ends lower than the 4:3 preview by more than 1 pixel. Example: a
        // 4:3 margin of 700 and a margin of 300 differ by 400, so the foot becomes 0.2, or 0 for
        // listed modes.
        if (UIUtil.get4To3PreviewMarginBottom((Activity) mContext) - marginBottom > PREVIEW_DECIDE_FOOTBAR_TOLEERANCE) {
            boolean isFootBgNeedHide = false;
            for (String hideMode : ConstantValue.HIDE_FOOT_BG_MODES_IN_FULL_SCREEN_PREVIEW) {
                if (hideMode != null && hideMode.equals(modeName)) {
                    isFootBgNeedHide = true;
                    break;
                }
            }

            if (isFootBgNeedHide) {
                footBgAlphaTo = RATIO_LOW;
            } else {
                footBgAlphaTo = 0.2f;
            }
        }

        // This resource flag overrides every other case and forces the foot to 0.
        if (AppUtil.getContext().getResources().getBoolean(R.bool.config_has_magic_key)) {
            footBgAlphaTo = RATIO_LOW;
        }
        return footBgAlphaTo;
    }

    /**
     * Head is 0 when the preview reaches below the 4:3 area, 1 when there is a gap above the
     * preview, and 0 otherwise.
     */
    private float getHeadBackgroundAlpha(int marginBottom, int marginTop) {
        float headBgAlphTo = 0;
        if (UIUtil.get4To3PreviewMarginBottom((Activity) mContext) - marginBottom > PREVIEW_DECIDE_FOOTBAR_TOLEERANCE) {
            headBgAlphTo = RATIO_LOW;
        } else if (marginTop > 0) {
            headBgAlphTo = RATIO_HIGH;
        } else {
            headBgAlphTo = RATIO_LOW;
        }

        return headBgAlphTo;
    }
}
