/*
 * Places the watermark local library pager over the preview and animates its rotation against the
 * device orientation. onOrientationChanged folds 180 into 0, drops repeated values and calls
 * setOrientation. setOrientation normalizes the target, picks the shorter turning direction and
 * the end time, then posts mRotateRunnable. The runnable reposts itself, moving mCurrentDegree
 * from mStartDegree toward mTargetDegree and applying it as a negative view rotation until the two
 * match. setLayoutParams gives portrait products a top margin that centers the page on the 4:3
 * preview.
 */
package com.huawei.camera2.function.watermark.wm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.watermark.ui.element.Rotatable;
import com.huawei.watermark.ui.watermarklib.WMLocalLibPager;

/**
 * The LocalLibPager of waterMark
 */
public class CameraWMLocalLibPager extends WMLocalLibPager implements Rotatable {
    private static final String TAG = CameraWMLocalLibPager.class.getSimpleName();
    /**
     * At this rate a 90 degree turn takes 90 * 1000 / 214.28572 = 420 ms, and a 180 degree turn
     * about 840 ms.
     */
    private static final float ROTATE_RATE = 214.28572f; // degrees per second.
    /**
     * The last orientation seen by onOrientationChanged, stored after 180 has been mapped to 0.
     */
    private int oldOri = 0;
    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;

    private boolean mClockwise = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;
    private Interpolator mInterpolator = new AccelerateInterpolator();
    private Runnable mRotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentDegree != mTargetDegree) {
                long time = AnimationUtils.currentAnimationTimeMillis();
                if (time < mAnimationEndTime) {
                    int deltaTime = (int) (time - mAnimationStartTime);
                    // The angle moved is the elapsed fraction, shaped by the accelerating
                    // interpolator, times the duration and the rate. For example, halfway through
                    // a 420 ms turn the fraction 0.5 becomes 0.25, so 420 * 0.25 * 214.28572 /
                    // 1000 gives 22 degrees.
                    int degree = mStartDegree + (int) ((mAnimationEndTime - mAnimationStartTime) * mInterpolator
                            .getInterpolation(deltaTime * 1.f / (mAnimationEndTime - mAnimationStartTime) * 1.f)
                            * ROTATE_RATE * (mClockwise ? 1 : -1) / 1000.f);
                    // normalize to [0, 360)
                    if (degree >= 0) {
                        degree = degree % 360;
                    } else {
                        // Java's % keeps the sign of the left operand, so -30 becomes -30 + 360 =
                        // 330.
                        degree = (degree % 360) + 360;
                    }
                    mCurrentDegree = degree;
                } else {
                    // Once the end time has passed, or when mAnimationEndTime is 0 because
                    // animation is off, the view jumps straight to the target.
                    mCurrentDegree = mTargetDegree;
                }
                // The rotation is negated, so the view turns opposite to the stored degree.
                setRotation(-mCurrentDegree);
                // The runnable reposts itself each time; the loop stops on the first run that
                // finds mCurrentDegree equal to mTargetDegree.
                post(mRotateRunnable);
            }
        }
    };

    /**
     * Constructor
     *
     * @param context <code>Context</code>
     */
    public CameraWMLocalLibPager(Context context) {
        super(context);
        // transparent background
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An upside-down device is treated as 0, so the pager stays upright rather than flipping.
        if (orientation == 180) {
            orientation = 0;
        }
        if (orientation != oldOri) {
            setOrientation(orientation, true);
        }
        oldOri = orientation;
    }

    @Override
    public void setLayoutParams() {
        RelativeLayout.LayoutParams rl;
        // Full-display foldables fill the parent and center in it. Other products get a full-width
        // box as tall as the screen width.
        if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppUtil.getScreenWidth());
            int layoutLocalLibTopOrigin = getContext().getResources().getDimensionPixelSize(
                    2131362076);
            // Landscape products keep the resource top margin. For portrait products, take preview
            // top 200 and width 1080: the gap is 720, so with a page 900 tall the top is 200 + 720
            // - 450 = 470.
            if (!CustomConfigurationUtil.isLandScapeProduct()) {
                int previewTop = UIUtil.get4To3PreviewMarginTop((Activity)getContext());
                // height of the 4:3 preview
                int previewScreenHeight = (int) (1.3333334F * AppUtil.getScreenWidth());
                int GapToMiddle;
                int locallibpageheight;
                if (AppUtil.isPortraitTabProduct()) {
                    GapToMiddle = Math.round((previewScreenHeight
                            - AppUtil.getDimensionPixelSize(2131361929))
                            * 0.5F);
                    locallibpageheight = AppUtil.getScreenWidth();
                } else if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                    GapToMiddle = Math.round(AppUtil.getScreenHeight() * 0.5F);
                    locallibpageheight = AppUtil.getDimensionPixelSize(2131362859);
                } else {
                    GapToMiddle = (int) (AppUtil.getScreenWidth() * 1.3333334F * 0.5F);
                    locallibpageheight = getContext().getResources().getDimensionPixelSize(
                            2131362157);
                }
                layoutLocalLibTopOrigin = previewTop + GapToMiddle
                        - (int) (locallibpageheight * 0.5F);
            }
            rl.topMargin = layoutLocalLibTopOrigin;
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        this.setLayoutParams(rl);
    }

    @Override
    public void setOrientation(int targetDegree, boolean animation) {
        // -1 passes through unchanged and is then rejected as no orientation.
        if (targetDegree != -1) {
            targetDegree = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(targetDegree);
            if (targetDegree >= 0) {
                targetDegree = targetDegree % 360;
            } else {
                targetDegree = (targetDegree % 360) + 360;
            }
        }
        if (targetDegree == -1 || targetDegree == mTargetDegree) {
            return;
        }

        mTargetDegree = targetDegree;
        mStartDegree = mCurrentDegree;
        mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
        // The difference is mapped into (-180, 180] to get the shorter turn. For example, current
        // 0 and target 270 give 270, which becomes -90, a 90 degree turn with mClockwise false.
        int diff = mTargetDegree - mCurrentDegree;
        diff = diff < 0 ? diff + 360 : diff;
        diff = diff > 180 ? diff - 360 : diff;
        mClockwise = diff >= 0;
        if (animation) {
            mAnimationEndTime = mAnimationStartTime + (long) (Math.abs(diff) * 1000.f / ROTATE_RATE);
        } else {
            // An end time of 0 makes the runnable jump to the target on its first run.
            mAnimationEndTime = 0;
        }
        post(mRotateRunnable);
    }
}
