/*
 * Builds and drives the animations of a circular zoom control: the large zoom-value text, the
 * inner circular bar, the quick-choice buttons and their three dots, a detail text, and value
 * animators for a stretched long line and a fling. The init* builders combine ObjectAnimators and
 * ValueAnimators into AnimatorSets. Some sets are returned to the caller, and others are cached in
 * fields that the matching start* methods restart (cancel, then start) and the cancel* methods
 * cancel and clear. Layout choices come from uiType, which setUiType or setOldUiType must set
 * before building, together with the rotation and orientation read from zoomBar and product
 * checks.
 */
package com.huawei.camera2.ui.render.zoom.circlezoom;

import app.animation.AnimationUpdateListener;

import app.camera.halffold.MoveRefreshConsumer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.dynamicanimation.interpolator.PhysicalInterpolatorBase;

import app.shortcut.AltProductUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DrawOrLabelConsumer;

/**
 * ZoomAnim manage all animation
 */
public class ZoomAnim
{
    /**
     * 500 ms is the shared length for the big-text appear scale, fall position, fade-out scale and
     * position, restore scale, and the inner bar's fade-out scale and position.
     */
    private static final long BIG_TEXT_DURATION = 500;
    /**
     * bigText move Anim delay
     */
    private static final long MOVE_ANIM_DELAY = 1500;
    private static final long BIG_TEXT_SCALE_DURATION = 500;
    private static final long BIG_TEXT_FADE_DURATION = 200;
    /**
     * The weight change takes 50 ms, so the text reaches its bold end weight within the first
     * tenth of the 500 ms fall scale and position animations that play beside it.
     */
    private static final long BIG_TEXT_WEIGHT_DURATION = 50;
    private static final long ZOOM_BAR_FADE_DURATION = 200;

    /**
     * bigText appear duration
     */
    private static final long BIGTEXT_APPEAR_DURATION = 300;

    private static final long BIGTEXT_DISAPPEAR_DURATION = 250;
    private static final long BIGTEXT_DISAPPEAR_START_DELAY = 1500;
    /**
     * The same 0.9 factor is the start scale of the appear animations and the end scale of the
     * disappear and fade-out animations, so text shrinks and grows about one size.
     */
    private static final float BIGTEXT_SCALE_BEGIN = 0.9f;
    private static final float BIGTEXT_DISAPPEAR_TARGET_SCALE = 0.9f;
    private static final int CIRCLE_ZOOM_BAR_DURATION = 500;
    /**
     * Used as a raw pixel value for the landscape quick-choice end position, while the
     * neighbouring position constants go through AppUtil.dpToPixel first.
     */
    private static final int QUICK_CHOICE_POS_END = 34;
    private static final int QUICK_CHOICE_MOVE_POS = 66;
    private static final int QUICK_CHOICE_TRANSITION_Y = 19;
    private static final long QUICK_CHOICE_TRAN_DURATION = 500;
    private static final int QUICK_BUTTON_POS = 66;
    private static final int QUICK_BUTTON_BEGIN_TRANSLATION = 15;

    private static final int BIG_TEXT_POS_FADEIN = 27;
    private static final int BIG_TEX_POS_VERTICAL = 60;

    private static final int BIG_TEX_POS_VERTICAL_PAD = 60;
    private static final int BIG_TEX_POS_HORIZON = 118;
    private static final int BIG_TEX_POS_HORIZON_TWINS = 120;
    private static final int BIG_TEX_POS_VERTICAL_ALT = 56;

    private static final int BIG_TEX_POS_VERTICAL_LEM = 58;

    private static final int BIG_TEX_POS_VERTICAL_TRANS = 8;
    private static final int BIG_TEX_POS_END = 62;

    /**
     *  textWeight at the start and the end of the bigText fall
     */
    private static final int START_TEXT_WEIGHT = 300;

    private static final int END_TEXT_WEIGHT = 700;

    private static final long QUICK_CHOICE_APPEAR_DELAY = 33;
    private static final long QUICK_CHOICE_ANIM_DURATION = 500;

    private static final float QCZ_FADE_IN_ANIM_TRANS_Y = 14f;

    private static final float QCZ_FADE_IN_ANIM_TRANS_Y_TAH = -12f;

    private static final float TEXT_FADE_OUT_SCALE = 0.275f;

    /**
     * restore back to init scale after quickChoice choose something and restore
     */
    private static final float FADE_OUT_TARGET_SCALE = 0.17f;

    private static final float BIGTEXT_SCALE_END_SCALE = 0.275f;

    private static final float ZOOM_BAR_SCALE_TAH = 0.8f;
    private static final float ZOOM_BAR_SCALE = 0.63f;

    /**
     * Used as the stiffness of the fling SpringAnimation and passed as the first argument of the
     * physical interpolators built for the long-line animators.
     */
    private static final float STIFFNESS = 228.0f;

    /**
     * A damping ratio above 1 makes the SpringForce overdamped, so the spring settles on its final
     * position without overshooting.
     */
    private static final float DAMPING_RATIO = 1.5f;

    private static final float DEFAULT_STIFFNESS = 228.0f;

    private static final float DEFAULT_DAMPING = 30.0f;

    /**
     * Passed with the fling velocity to the interpolator that doVelocityAnimator builds, and that
     * interpolator also supplies the animator's duration.
     */
    private static final float FRICTION = 2.0f;

    private static final float ZOOM_BAR_INNER_FADE_IN_ANIM_TRANS_Y = -7f;
    private static final float ZOOM_BAR_INNER_FADE_IN_ANIM_TRANS_Y_TAH = 14f;

    private static final int DOT_POS = 66;
    private static final int DOT_END_POS = 81;
    private static final int DOT_END_POS_TAH = -54;
    private static final float DOT_FADE_IN_ALPHA = 0.6f;
    private static final int DOT_DURATION = 200;
    private static final int DOT_INT_POS = 32;
    private static final int DOT_INT_POS_TAH = -67;
    private static final float DOT_SCALE = 0.2f;
    private static final float FIRST_DOT_FADE_IN_ANIM_TRANS_X = 10f;
    private static final float FIRST_DOT_FADE_IN_ANIM_TRANS_X_TAH = 4f;
    private static final float FIRST_DOT_FADE_IN_ANIM_TRANS_Y = 14f;
    private static final float FIRST_DOT_FADE_IN_ANIM_TRANS_Y_TAH = -12.5f;

    public static final int QUICK_OFFSET_LEM_BAL_FOLD = 49;
    public static final int QUICK_CHOICE_MOVE_POS_TAH = 54;

    public static final long INIT_QZB_OPEN_TRANS_Y = 66;
    public static final long LONG_PRESS_QZB_OPEN_ALPHA = 350;
    public static final long ZOOM_BAR_FADE_IN_DURATION = 500;

    /**
     * param of bigText when fall and click a quick item and bigText restore
     */
    private static final int BIG_TEXT_TRANS_HORIZON = AppUtil.dpToPixel(4);

    /**
     * when restore after no operation, zoombar inner's translation is from 0 to 7
     */
    private static final float ZOOM_BAR_POS_TAH = 7f;
    private static final long TEXT_APPEAR_ANIM = 100;

    public static final long OPEN_CLICK_BIGTEXT_DISAPPEAR_DURATION = 100;
    private static final String TAG = "ZoomAnim";
    private static final long ANIM_DURATION_100 = 100;
    private static final long ANIM_DURATION_150 = 150;
    private static final long ANIM_DURATION_500 = 500;
    /**
     * Set true when the big-text fall set starts and false when it ends, so
     * isCurrentBigTextFallCompletely can tell whether a fall is still in progress.
     */
    private AtomicBoolean isBigTextMoveEndPosRunning = new AtomicBoolean(false);
    private ZoomBar zoomBar;
    private ZoomDataManager zoomDataManager;
    private Context mContext;
    private Interpolator cubic2080Interpolator;
    private Interpolator cubic010Interpolator;
    private Interpolator cubic0001Interpolator;
    private Interpolator cubicBezierInterpolator000201;
    private Interpolator cubicBezierInterpolator033006701;
    private Interpolator cubicBezierInterpolator0400401;
    private AnimatorSet moveEndAnim;
    private AnimatorSet restoreAfterNoOperationAnim;
    private AnimatorSet zoomBarFadeOutAnim;
    private AnimatorSet bigTextInAnim;
    private ObjectAnimator bigTextDisappearAnim;
    private ObjectAnimator bigTextAppearAnim;
    private ValueAnimator restoreLongLineAnim;
    private ValueAnimator sparseLongLineAnim;
    /**
     * The uiType that the cached restore and fade-out sets were last built for. Both init methods
     * compare it with uiType to decide whether to rebuild, and both overwrite it.
     */
    private UiType oldUiType;
    /**
     * Pixel end positions for the vertical fall. getBigTextPosVertical writes them whenever a fall
     * position animator is built, and getTranslationYReverse chooses between them.
     */
    private float downPosVertical;
    private float downPosVerticalReverse;
    private UiType uiType;

    /**
     * Constructor, initial related information
     *
     * @param context the context of ZoomBar.
     * @param zoomDataManager Manage all zoom data
     * @param zoomBar the instance is used to draw circleZoomBar
     */
    public ZoomAnim(@NonNull Context context, ZoomDataManager zoomDataManager, ZoomBar zoomBar) {
        // The context and the two managers are kept for the instance's lifetime. zoomBar supplies
        // rotation, orientation, measurements and the detail text, and zoomDataManager supplies
        // the quick-choice zoom value.
        mContext = context;
        this.zoomDataManager = zoomDataManager;
        this.zoomBar = zoomBar;

        // Each interpolator is loaded once from an animation resource id and reused by every
        // builder, so the builders never reload resources while animations are being assembled.
        cubic2080Interpolator = AnimationUtils.loadInterpolator(context, 2130772023);
        cubic010Interpolator = AnimationUtils.loadInterpolator(mContext, 2130772022);
        cubic0001Interpolator = AnimationUtils.loadInterpolator(mContext, 2130772017);
        cubicBezierInterpolator033006701 = AnimationUtils.loadInterpolator(mContext, 2130772019);
        cubicBezierInterpolator0400401 = AnimationUtils.loadInterpolator(mContext, 2130772026);
        this.cubicBezierInterpolator000201 = AnimationUtils.loadInterpolator(mContext, 2130772016);
    }

    /**
     * Public entry point that lets code outside this class apply a running integer animator's
     * value as the big text's font weight.
     */
    public static void updateBigTextWeight(TextView bigText, ValueAnimator valueAnimator) {
        applyBigTextWeight(bigText, valueAnimator);
    }

    /**
     * update mBigText's position when fall
     *
     * @param needQuickChoiceZoomBar  whether the quick choice ZoomBar is needed
     * @param quickChoiceZoomBarTranslation the QuickChoiceZoomBar translation
     * @param isHorizon whether the ZoomBar is horizontal
     * @return the horizontal or the vertical fall position ValueAnimator
     */
    private ValueAnimator initBigTextFallPosAnim(final TextView mBigText, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation, boolean isHorizon) {
        // Both animators are always built, even though only one is returned. The vertical builder
        // also refreshes downPosVertical and downPosVerticalReverse, which resetBigTextFallPos and
        // getTranslationYReverse read later.
        ValueAnimator fallPosVertical = initBigTextFallPosVerticalAnim(mBigText, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        ValueAnimator fallPosHorizon = initBigTextFallPosHorizonAnim(mBigText);
        ValueAnimator fallPosAnim = isHorizon ? fallPosHorizon : fallPosVertical;
        return fallPosAnim;
    }

    /**
     * get a AnimatSet of bigText scale anim
     *
     * @param bigTextView the instance of TextView
     * @param interpolator the interpolator of the scale anim
     * @return AnimatorSet AnimatorSet of bigText scale
     */
    public static AnimatorSet getBigTextScaleAnim(View bigTextView, Interpolator interpolator) {
        // Grows both axes from 0.9 to full size together over 500 ms with the caller's
        // interpolator. Being static, it needs no instance state and can serve any view.
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(
                bigTextView, "scaleX", BIGTEXT_SCALE_BEGIN, 1.0f);
        scaleAnimX.setDuration(BIG_TEXT_DURATION);
        scaleAnimX.setInterpolator(interpolator);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(
                bigTextView, "scaleY", BIGTEXT_SCALE_BEGIN, 1.0f);
        scaleAnimY.setDuration(BIG_TEXT_DURATION);
        scaleAnimY.setInterpolator(interpolator);

        AnimatorSet animScale = new AnimatorSet();
        animScale.playTogether(scaleAnimX, scaleAnimY);
        return animScale;
    }

    /**
     * get a AnimatSet for scaling down the bigTextView when it disappears
     *
     * @param bigTextView the instance of view will be handled
     * @param interpolator the interpolator of the scale anim
     * @return the instance of AnimatorSet
     */
    private static AnimatorSet getBigTextScaleDisappearAnim(View bigTextView, Interpolator interpolator) {
        // The counterpart of getBigTextScaleAnim, shrinking from full size to 0.9 over 250 ms so
        // it matches the disappear alpha animation it is played with.
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(
                bigTextView, "scaleX", 1.0f, BIGTEXT_DISAPPEAR_TARGET_SCALE);
        scaleAnimX.setDuration(BIGTEXT_DISAPPEAR_DURATION);
        scaleAnimX.setInterpolator(interpolator);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(
                bigTextView, "scaleY", 1.0f, BIGTEXT_DISAPPEAR_TARGET_SCALE);
        scaleAnimY.setDuration(BIGTEXT_DISAPPEAR_DURATION);
        scaleAnimY.setInterpolator(interpolator);

        AnimatorSet animScale = new AnimatorSet();
        animScale.playTogether(scaleAnimX, scaleAnimY);
        return animScale;
    }

    private static void applyBigTextWeight(TextView mBigText, ValueAnimator animation) {
        // The animated value must be an Integer, as produced by ValueAnimator.ofInt. A float
        // animator would make this cast throw. The weight is applied through a non-italic
        // sans-serif Typeface.create.
        int curTextWeight = (int) animation.getAnimatedValue();
        Log.debug(TAG, "update text weight , curTextWeight = " + curTextWeight);
        mBigText.setTypeface(Typeface.create(Typeface.SANS_SERIF, curTextWeight, false));
    }

    /**
     * add the fade in animators of a quick choice view
     * @param zoomAnim the ZoomAnim that builds the animators
     * @param list the animators are collected here
     * @param anim the quick choice view
     */
    public static void fadeInQuickChoiceItem(ZoomAnim zoomAnim, ArrayList list, View anim) {
        // Static bridge into the instance method, so code outside this class that holds a ZoomAnim
        // can have the fade-in animators for one quick-choice view appended to its list.
        zoomAnim.applyQuickChoiceFadeIn(list, anim);
    }

    private void applyQuickChoiceFadeIn(ArrayList list, View anim) {
        float offsetPos;
        float transitionY;
        // Chooses the vertical band the view sits in. In landscape it is 54 dp upward with a 12 dp
        // upward drift, otherwise 66 dp downward with a 14 dp downward drift.
        // isLemLayoutBalFoldAndModePro then overrides only the base offset, to 49 dp.
        if (isLayoutLandScape()) {
            offsetPos = -AppUtil.dpToPixel(QUICK_CHOICE_MOVE_POS_TAH);
            transitionY = QCZ_FADE_IN_ANIM_TRANS_Y_TAH;
        } else {
            offsetPos = AppUtil.dpToPixel((float) QUICK_CHOICE_MOVE_POS);
            transitionY = QCZ_FADE_IN_ANIM_TRANS_Y;
        }
        if (isLemLayoutBalFoldAndModePro()) {
            offsetPos = AppUtil.dpToPixel(QUICK_OFFSET_LEM_BAL_FOLD);
        }
        // Each add is followed at once by setObjectAnimOfFloat, which configures only the last
        // element of the list. Swapping the order would configure the wrong animator. Alpha runs
        // 350 ms, and scale and translation run 500 ms.
        list.add(
                ObjectAnimator.ofFloat(anim, "alpha", 1.0f, 0.0f));
        setObjectAnimOfFloat(list, LONG_PRESS_QZB_OPEN_ALPHA, cubicBezierInterpolator033006701);
        list.add(
                ObjectAnimator.ofFloat(anim, "scaleX", 1.0f, DOT_SCALE));
        setObjectAnimOfFloat(list, ANIM_DURATION_500, cubicBezierInterpolator000201);
        list.add(
                ObjectAnimator.ofFloat(anim, "scaleY", 1.0f, DOT_SCALE));
        setObjectAnimOfFloat(list, ANIM_DURATION_500, cubicBezierInterpolator000201);
        // Example in portrait: translationY animates from dp(66) to dp(66) + dp(14), so the view
        // slides 14 dp further down while shrinking to 0.2 scale and fading from 1 to 0.
        list.add(
                ObjectAnimator.ofFloat(
                        anim, "translationY", offsetPos, offsetPos + AppUtil.dpToPixel(transitionY)));
        setObjectAnimOfFloat(list, ANIM_DURATION_500, cubicBezierInterpolator000201);
    }

    /**
     * reset quick choice view when start zoom
     * @param view current show view ，pass parm to animator
     */
    public static void resetQuickChoiceView(View view) {
        resetViewState(view);
    }

    /**
     * Leaves the view invisible (alpha 0) but at identity scale and zero translation, so the next
     * fade-in animation starts from a known neutral state.
     */
    private static void resetViewState(View view) {
        view.setAlpha(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    //CHECKSTYLE:OFF
    public static class ViewsInZoomBar {
        /**
         * Package-private fields, read directly by the init methods that build the restore and
         * fade-out sets, so any of the three views passed in becomes an animation target.
         */
        QuickChoiceZoomBar quickChoiceZoomBar;
        TextView bigTextView;
        CircleZoomBarInner zoomBarInner;

        public ViewsInZoomBar(QuickChoiceZoomBar quickChoiceZoomBar1, TextView bigText, CircleZoomBarInner zoomBar) {
            this.quickChoiceZoomBar = quickChoiceZoomBar1;
            this.bigTextView = bigText;
            this.zoomBarInner = zoomBar;
        }
    }

    /**
     * With a null bar, an empty list is returned and the AnimatorSet built from it does nothing.
     * The first dot drifts by -dotTranslationX, the second stays on its x, and the third drifts by
     * +dotTranslationX.
     */
    private ArrayList<Animator> dotAllLongPressAnim(QuickChoiceZoomBar quickChoiceZoomBar, float dotTranslationX, float dotTranslationY) {
        ArrayList<Animator> animators = new ArrayList<>();
        if (!Objects.isNull(quickChoiceZoomBar)) {
            dotLongPressAnim(quickChoiceZoomBar.getFirstDot(), animators, -dotTranslationX, dotTranslationY);
            dotLongPressAnim(quickChoiceZoomBar.getSecondDot(), animators, 0, dotTranslationY);
            dotLongPressAnim(quickChoiceZoomBar.getThirdDot(), animators, dotTranslationX, dotTranslationY);
        }
        return animators;
    }

    private void dotLongPressAnim(View dot, List<Animator> anim, float offsetX, float offsetY) {
        // The null check covers both the dot and the list, so a missing dot view simply
        // contributes no animators and the other dots still animate.
        if (!Util.allNotNull(dot, anim)) {
            return;
        }
        // Same band selection as applyQuickChoiceFadeIn, so the dots start level with the
        // quick-choice items that fade together with them.
        float lemDotPos = isLayoutLandScape() ? -AppUtil.dpToPixel(QUICK_CHOICE_MOVE_POS_TAH) : AppUtil.dpToPixel((float) QUICK_CHOICE_MOVE_POS);
        if (isLemLayoutBalFoldAndModePro()) {
            lemDotPos = AppUtil.dpToPixel(QUICK_OFFSET_LEM_BAL_FOLD);
        }
        float translationX = AppUtil.dpToPixel(offsetX);
        float translationY = AppUtil.dpToPixel(offsetY);
        anim.add(
                ObjectAnimator.ofFloat(dot, "alpha", 1.0f, 0.0f));
        setObjectAnimOfFloat(anim, ANIM_DURATION_500, cubicBezierInterpolator000201);
        // The current translationX is read when the animator is built, not when it starts, so the
        // drift begins from wherever the dot was at build time.
        float startX = dot.getTranslationX();
        anim.add(
                ObjectAnimator.ofFloat(dot, "translationX", startX, startX + translationX));
        setObjectAnimOfFloat(anim, ANIM_DURATION_500, cubicBezierInterpolator000201);
        anim.add(
                ObjectAnimator.ofFloat(dot, "translationY", lemDotPos, lemDotPos + translationY));
        setObjectAnimOfFloat(anim, ANIM_DURATION_500, cubicBezierInterpolator000201);
    }

    /**
     * The FloatValueHolder starts at the velocity argument and the spring's final position is
     * currentValue, so the value springs from velocity toward currentValue. The returned animation
     * is not started.
     */
    public static SpringAnimation initSpringAnimation(float currentValue, float velocity) {
        Log.error(TAG, "init fling anim sweepAngle = " + velocity + ";finalAngle = " + currentValue);
        SpringAnimation mSpringAnimX = new SpringAnimation(new FloatValueHolder(velocity));
        mSpringAnimX.setSpring(new SpringForce(currentValue));
        SpringForce springForce = mSpringAnimX.getSpring();
        springForce.setStiffness(STIFFNESS);
        springForce.setDampingRatio(DAMPING_RATIO);
        return mSpringAnimX;
    }

    /**
     * get a animatorSet of bigTextView When moveEnd
     * @param mBigText current show bigText view
     * @param needQuickChoiceZoomBar flag is show quickAlt
     * @param quickChoiceZoomBarTranslation  QuickChoice ZoomBar Translation
     * @param isHorizon ZoomBar is Horizon
     * @return anim the fall animation of BigText
     */
    private AnimatorSet initBigTextFallAnimSet(final TextView mBigText, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation, boolean isHorizon) {
        // Plays four parts together: weight 300 to 700 in 50 ms, scale 1 to 0.275 in 500 ms, the
        // fall position animator, and the detail text fading to 0.6 alpha over 500 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(initBigTextFallWeightAnim(mBigText), initBigTextFallScaleAnim(mBigText),
                initBigTextFallPosAnim(mBigText, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation, isHorizon),
                initDetailTextAlphaAnim(0.0f, DOT_FADE_IN_ALPHA, ANIM_DURATION_500));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetBigTextFallPos(mBigText);
                isBigTextMoveEndPosRunning.set(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isBigTextMoveEndPosRunning.set(true);
            }
        });
        return animatorSet;
    }

    private AnimatorSet initBigTextFallScaleAnim(final TextView mBigText) {
        AnimatorSet fallScaleAnim = new AnimatorSet();
        // The text shrinks to 0.275 of its size. Both axes share cubic010Interpolator and 500 ms,
        // so it scales uniformly while falling.
        ObjectAnimator fallScaleAnimX = ObjectAnimator.ofFloat(mBigText, "scaleX", 1.0f, BIGTEXT_SCALE_END_SCALE);
        fallScaleAnimX.setInterpolator(cubic010Interpolator);
        fallScaleAnimX.setDuration(BIG_TEXT_SCALE_DURATION);
        ObjectAnimator fallScaleAnimY = ObjectAnimator.ofFloat(mBigText, "scaleY", 1.0f, BIGTEXT_SCALE_END_SCALE);
        fallScaleAnimY.setInterpolator(cubic010Interpolator);
        fallScaleAnimY.setDuration(BIG_TEXT_SCALE_DURATION);
        fallScaleAnim.playTogether(fallScaleAnimX, fallScaleAnimY);
        return fallScaleAnim;
    }

    private ObjectAnimator initQuickChoiceBtnPosAnim(FrameLayout mProFl, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation) {
        // Resolves the end translation by priority: landscape (-54 dp), then
        // isLemLayoutBalFoldAndModePro (49 dp), then needQuickChoiceZoomBar (66 dp plus the given
        // translation). Otherwise it keeps 66 dp. The animation always starts at 0.
        float endTranslationY = AppUtil.dpToPixel(QUICK_BUTTON_POS);
        float isScreenFlag;
        if (isLayoutLandScape()) {
            endTranslationY = -AppUtil.dpToPixel(QUICK_CHOICE_MOVE_POS_TAH);
            isScreenFlag = endTranslationY;
        } else if (isLemLayoutBalFoldAndModePro()) {
            isScreenFlag = AppUtil.dpToPixel(QUICK_OFFSET_LEM_BAL_FOLD);
            endTranslationY = isScreenFlag;
        } else if (needQuickChoiceZoomBar) {
            // Example: with a translation of 20 px, the end is dp(66) + 20 px. When
            // AltProductUtil.isSplitScreenFlag holds, it becomes dp(66) + 20 px + dp(10).
            endTranslationY = endTranslationY + quickChoiceZoomBarTranslation;
            if (AltProductUtil.isSplitScreenFlag()) {
                endTranslationY = endTranslationY + AppUtil.dpToPixel(10);
            }
        }
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(mProFl, "translationY", 0.0f, endTranslationY);
        animator.setInterpolator(cubic0001Interpolator);
        animator.setDuration(ANIM_DURATION_500);
        return animator;
    }

    private AnimatorSet initQuickButtonFadeInScaleAnim(QuickChoiceZoomBar quickChoiceZoomBar) {
        // Applies one scale animator set to each of the four quick buttons (wide, one, three, ten)
        // and plays all four together, so they appear in step.
        AnimatorSet wideScaleAnim = initQuickButtonFadeInScaleAnim(quickChoiceZoomBar.getFlWide());
        AnimatorSet oneScaleAnim = initQuickButtonFadeInScaleAnim(quickChoiceZoomBar.getFlOne());
        AnimatorSet threeScaleAnim = initQuickButtonFadeInScaleAnim(quickChoiceZoomBar.getFlThree());
        AnimatorSet tenScaleAnim = initQuickButtonFadeInScaleAnim(quickChoiceZoomBar.getFlTen());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(wideScaleAnim, oneScaleAnim, threeScaleAnim, tenScaleAnim);
        return animatorSet;
    }

    private AnimatorSet initQuickButtonFadeInScaleAnim(FrameLayout proFl) {
        AnimatorSet buttonScaleAnim = new AnimatorSet();
        // Scaling from 0 makes each button grow out of its own pivot over 500 ms.
        ObjectAnimator buttonScaleAnimX = ObjectAnimator.ofFloat(proFl, "scaleX", 0.0f, 1.0f);
        buttonScaleAnimX.setInterpolator(cubic010Interpolator);
        buttonScaleAnimX.setDuration(ANIM_DURATION_500);
        ObjectAnimator buttonScaleAnimY = ObjectAnimator.ofFloat(proFl, "scaleY", 0.0f, 1.0f);
        buttonScaleAnimY.setInterpolator(cubic010Interpolator);
        buttonScaleAnimY.setDuration(ANIM_DURATION_500);
        buttonScaleAnim.playTogether(buttonScaleAnimX, buttonScaleAnimY);
        return buttonScaleAnim;
    }

    private AnimatorSet initQuickChoiceDotFadeInAnim(QuickChoiceZoomBar quickChoiceZoomBar) {
        // Portrait drifts the outer dots 10 dp sideways and 14 dp down. Landscape uses 4 dp
        // sideways and 12.5 dp up, mirroring the upward layout.
        float dotTranslateX = isLayoutLandScape() ? FIRST_DOT_FADE_IN_ANIM_TRANS_X_TAH : FIRST_DOT_FADE_IN_ANIM_TRANS_X;
        float dotTranslateY = isLayoutLandScape() ? FIRST_DOT_FADE_IN_ANIM_TRANS_Y_TAH : FIRST_DOT_FADE_IN_ANIM_TRANS_Y;
        ArrayList<Animator> animators = dotAllLongPressAnim(quickChoiceZoomBar, dotTranslateX, dotTranslateY);
        AnimatorSet dotFadeInAnim = new AnimatorSet();
        dotFadeInAnim.playTogether(animators);
        return dotFadeInAnim;
    }

    /**
     * get a animatorSet of  quick choice
     * @param quickChoiceZoomBar QuickChoice  view show by step
     */
    private AnimatorSet initQuickChoiceZoomBarFadeInAnim(QuickChoiceZoomBar quickChoiceZoomBar) {
        // Each quick-choice view is handed to a DrawOrLabelConsumer built with this instance and
        // animList, and whatever animList then holds is played together. A null list yields an
        // empty set.
        List<View> list = quickChoiceZoomBar.getQuickChoiceList();
        ArrayList<Animator> animList = new ArrayList<>();

        if (!Objects.isNull(list)) {
            list.forEach(new DrawOrLabelConsumer(1, this, animList));
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animList);
        return animSet;
    }

    /**
     * A null field means no restore set has been built since the last cancel, which is treated as
     * not running.
     */
    private boolean isRestoreAfterNoOperationAnimRunning() {
        if (restoreAfterNoOperationAnim == null) {
            return false;
        } else {
            return restoreAfterNoOperationAnim.isRunning();
        }
    }

    /**
     * whether the current ui type uses the landscape layout
     */
    protected boolean isLayoutLandScape() {
        // Only TAH_FULL and ALT_FOLD count as landscape here. Every other uiType, including null,
        // takes the portrait positions.
        return uiType == UiType.TAH_FULL
                || uiType == UiType.ALT_FOLD;
    }

    protected boolean isLemLayoutBalFoldAndModePro() {
        // Both conditions must hold: ZoomUtils.isDesiredUiTypeAndProMode accepts the uiType ==
        // BAL_FOLD flag, and ProductTypeUtil.isLemProduct holds. When true, the 49 dp offsets
        // replace the usual positions.
        return ZoomUtils.isDesiredUiTypeAndProMode(uiType == UiType.BAL_FOLD)
                && ProductTypeUtil.isLemProduct();
    }

    /**
     * update mBigText's position after the fall
     * @param mBigText current show bigText view
     */
    public void resetBigTextFallPos(final TextView mBigText) {
        // Applies the fall's end state directly, without animating. In HORIZON rotation the text
        // drops by the horizon distance with the side shift from getTranslationX. Otherwise it
        // uses the vertical end position with no side shift.
        if (mBigText != null && zoomBar != null) {
            int downPosHorizon = getBigTexPosHorizon();
            float transY = 0.0f;
            float transX = 0.0f;
            if (zoomBar.getCurrentRotation() == ZoomUtils.Rotation.HORIZON) {
                transY = AppUtil.dpToPixel(downPosHorizon);
                // setDetailText is called again here, so the detail text is refreshed from the
                // current quick-choice value and its result decides whether the side shift
                // applies.
                transX = getTranslationX(setDetailText());
            } else {
                transY = getTranslationYReverse();
            }
            mBigText.setTranslationY(transY);
            mBigText.setTranslationX(transX);
        }
    }

    private ObjectAnimator initDotFadeInAlphaAnim(View dotView) {
        // The dots fade in only to 0.6 alpha, the same level the detail text reaches during the
        // fall, over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(dotView, "alpha", 0f, DOT_FADE_IN_ALPHA);
        animator.setInterpolator(cubic0001Interpolator);
        animator.setDuration(DOT_DURATION);
        return animator;
    }

    public void setUiType(UiType type) {
        uiType = type;
    }

    public void initSparseLongLineAnim(ValueAnimator.AnimatorUpdateListener updateListener, AnimatorListenerAdapter animatorListenerAdapter) {
        // The value runs from 1.0 to 1.1. The interpolator object built from STIFFNESS and
        // DEFAULT_DAMPING also provides the duration through its b() result, so the timing follows
        // the same object as the curve.
        sparseLongLineAnim = ValueAnimator.ofFloat(1.0f, 1.1f);
        PhysicalInterpolatorBase<com.huawei.dynamicanimation.interpolator.c> scrollingInterpolator =
                new com.huawei.dynamicanimation.interpolator.c(STIFFNESS, DEFAULT_DAMPING);
        sparseLongLineAnim.setInterpolator(scrollingInterpolator);
        sparseLongLineAnim.setDuration((long) scrollingInterpolator.b());
        // Null listeners are skipped, so the animator can be built without callbacks and still be
        // started by startSparseLongLineAnim.
        if (updateListener != null) {
            sparseLongLineAnim.addUpdateListener(updateListener);
        }
        if (animatorListenerAdapter != null) {
            sparseLongLineAnim.addListener(animatorListenerAdapter);
        }
    }

    /**
     * set the detail text from the quick choice zoom value
     */
    private boolean setDetailText() {
        // Returns true when the quick-choice value is positive, after writing the localized text.
        // It returns true without writing when the value equals 0, and false for negative values,
        // for example -1.
        boolean isSetDetailText;
        TextView mDetailTextView = zoomBar.getDetailTextView();
        float quickChoiceZoomValue = zoomDataManager.getQuickChoiceZoomValue();
        if (quickChoiceZoomValue > 0) {
            mDetailTextView.setText(ZoomUtils.getZoomDetailTextLocale(quickChoiceZoomValue, mContext));
            isSetDetailText = true;
        } else {
            isSetDetailText = MathUtil.floatEqual(quickChoiceZoomValue, 0);
        }
        return isSetDetailText;
    }

    private int getBigTexPosHorizon() {
        // Two distances for the horizontal fall: 120 dp when
        // CircleZoomUtil.isIgnoreEquivalentFocus holds for the zoomBar context, and 118 dp
        // otherwise.
        return CircleZoomUtil.isIgnoreEquivalentFocus(zoomBar.getContext()) ? BIG_TEX_POS_HORIZON_TWINS : BIG_TEX_POS_HORIZON;
    }

    private ObjectAnimator initBigTextRestoreAlphaAnim(final View mBigText) {
        ObjectAnimator mBigTextRestoreAlphaAnim;
        // In landscape the alpha goes from 0 to 0, which holds the text invisible for the 200 ms
        // instead of fading it out from full opacity.
        if (isLayoutLandScape()) {
            mBigTextRestoreAlphaAnim = ObjectAnimator.ofFloat(mBigText, "alpha", 0.0f, 0.0f);
        } else {
            mBigTextRestoreAlphaAnim = ObjectAnimator.ofFloat(mBigText, "alpha", 1.0F, 0.0F);
        }
        mBigTextRestoreAlphaAnim.setInterpolator(cubic2080Interpolator);
        mBigTextRestoreAlphaAnim.setDuration(BIG_TEXT_FADE_DURATION);
        return mBigTextRestoreAlphaAnim;
    }

    private AnimatorSet initQuickButtonFadeInPosAnim(QuickChoiceZoomBar quickChoiceZoomBar, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation) {
        // Same four-button layout as the scale set, each button getting a slide built from the
        // same end-position rules as initQuickChoiceBtnPosAnim.
        ObjectAnimator widePosAnim = initQuickButtonFadeInPosAnim(quickChoiceZoomBar.getFlWide(), needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        ObjectAnimator onePosAnim = initQuickButtonFadeInPosAnim(quickChoiceZoomBar.getFlOne(), needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        ObjectAnimator threePosAnim = initQuickButtonFadeInPosAnim(quickChoiceZoomBar.getFlThree(), needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        ObjectAnimator tenPosAnim = initQuickButtonFadeInPosAnim(quickChoiceZoomBar.getFlTen(), needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(widePosAnim, onePosAnim, threePosAnim, tenPosAnim);
        return animatorSet;
    }

    private ObjectAnimator initQuickButtonFadeInPosAnim(FrameLayout mProFl, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation) {
        float endTranslationY = AppUtil.dpToPixel(QUICK_BUTTON_POS);
        if (isLayoutLandScape()) {
            endTranslationY = -AppUtil.dpToPixel(QUICK_CHOICE_MOVE_POS_TAH);
        } else if (isLemLayoutBalFoldAndModePro()) {
            endTranslationY = AppUtil.dpToPixel(QUICK_OFFSET_LEM_BAL_FOLD);
        } else if (needQuickChoiceZoomBar) {
            endTranslationY = endTranslationY + quickChoiceZoomBarTranslation;
            if (AltProductUtil.isSplitScreenFlag()) {
                endTranslationY = endTranslationY + AppUtil.dpToPixel(10);
            }
        }
        // Each button slides up 15 dp into its resting place. Example in portrait with no
        // quick-choice translation: from dp(15) + dp(66) to dp(66).
        ObjectAnimator animator = ObjectAnimator.ofFloat(mProFl, "translationY",
                AppUtil.dpToPixel(QUICK_BUTTON_BEGIN_TRANSLATION) + endTranslationY, endTranslationY);
        animator.setDuration(ANIM_DURATION_500);
        animator.setInterpolator(cubic0001Interpolator);
        return animator;
    }

    private AnimatorSet initCircleZoomBarFadeInScaleAnim(CircleZoomBarInner zoomBarInner, float pivotX, float pivotY) {
        // The pivot is written when the set is built, not when it starts. A later builder that
        // sets its own pivot on zoomBarInner, such as the fade-out scale, overrides this one.
        zoomBarInner.setPivotX(pivotX);
        zoomBarInner.setPivotY(pivotY);
        ObjectAnimator mZoomBarScaleAnimX =
                ObjectAnimator.ofFloat(zoomBarInner, "scaleX", ZOOM_BAR_SCALE, 1F);
        ObjectAnimator mZoomBarScaleAnimY =
                ObjectAnimator.ofFloat(zoomBarInner, "scaleY", ZOOM_BAR_SCALE, 1F);
        mZoomBarScaleAnimX.setInterpolator(cubicBezierInterpolator000201);
        mZoomBarScaleAnimY.setInterpolator(cubicBezierInterpolator000201);
        mZoomBarScaleAnimY.setDuration(CIRCLE_ZOOM_BAR_DURATION);
        mZoomBarScaleAnimX.setDuration(CIRCLE_ZOOM_BAR_DURATION);

        AnimatorSet animScale = new AnimatorSet();
        animScale.playTogether(mZoomBarScaleAnimX, mZoomBarScaleAnimY);
        return animScale;
    }

    public boolean zoomBarFadeInAnimIsRunning(AnimatorSet zoomBarFadeInAnim) {
        // A null set counts as not running, so callers can pass a fade-in set that has not been
        // created yet.
        return !Objects.isNull(zoomBarFadeInAnim) && zoomBarFadeInAnim.isRunning();
    }

    public void startSparseLongLineAnim() {
        if (sparseLongLineAnim == null) {
            return;
        }
        // Cancelling first lets a call during a run restart from the beginning instead of being
        // ignored by start.
        sparseLongLineAnim.cancel();
        sparseLongLineAnim.start();
    }

    public void cancelSparseLongLineAnim() {
        if (sparseLongLineAnim == null) {
            return;
        }
        sparseLongLineAnim.cancel();
        // The field is cleared after cancelling, so startSparseLongLineAnim does nothing until
        // initSparseLongLineAnim builds a new animator.
        sparseLongLineAnim = null;
    }

    public void startBigTextInAnim(TextView mBigText) {
        if (mBigText == null) {
            return;
        }
        // Built lazily on first use and reused afterwards. The set stays bound to the TextView
        // passed on the first call, and later calls only restart it.
        if (bigTextInAnim == null) {
            bigTextInAnim = new AnimatorSet();
            bigTextInAnim.playTogether(getBigTextAppearAnim(mBigText),
                    getBigTextScaleAnim(mBigText, getCubic2080Interpolator()));
        }
        bigTextInAnim.cancel();
        bigTextInAnim.start();
    }

    public void cancelBigTextInAnim() {
        if (bigTextInAnim != null) {
            bigTextInAnim.cancel();
        }
    }

    public ObjectAnimator getBigTextDisappearAnim(long duration, View bigTextView) {
        // The start alpha is read when the animator is built, so a text that is half visible at
        // build time fades from 0.5 rather than from 1.
        ObjectAnimator disappearAnim = ObjectAnimator.ofFloat(bigTextView, "alpha", bigTextView.getAlpha(), 0f);
        disappearAnim.setDuration(duration);
        disappearAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The master AI indicator bar is hidden as the fade starts.
                // getBigTextDisappearInitAnim adds a listener that shows it again when the fade
                // ends.
                zoomBar.hideMasterAiIndicatorBar();
            }
        });
        return disappearAnim;
    }

    public AnimatorSet getBigTextDisappearInitAnim(final View bigTextView, Interpolator interpolator) {
        AnimatorSet disappearInitAnim = new AnimatorSet();
        Animator disappearAnim = getBigTextDisappearAnim(BIGTEXT_DISAPPEAR_DURATION, bigTextView);
        disappearAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Adding this listener before the set is assembled means the indicator returns
                // once the 250 ms fade finishes, even though the shrink runs alongside.
                CircleZoomUtil.showMasterAiIndicatorBar(bigTextView.getContext());
            }
        });
        disappearInitAnim.playTogether(disappearAnim, getBigTextScaleDisappearAnim(bigTextView, interpolator));
        // The 1500 ms delay keeps the text on screen before both the fade and the 0.9 shrink
        // begin.
        disappearInitAnim.setStartDelay(BIGTEXT_DISAPPEAR_START_DELAY);
        return disappearInitAnim;
    }

    public ObjectAnimator getBigTextAppearAnim(TextView mBigText) {
        // Cached like bigTextInAnim, so the animated view is whichever TextView was passed first.
        // Only the 100 ms duration is reapplied on each call.
        if (bigTextAppearAnim == null) {
            bigTextAppearAnim = ObjectAnimator.ofFloat(mBigText, "alpha", 0f, 1f);
        }
        bigTextAppearAnim.setDuration(TEXT_APPEAR_ANIM);
        return bigTextAppearAnim;
    }

    /**
     * Computes the horizon distance and the detail-text flag once at build time. The update
     * listener then maps the animated fraction from 0 to 1 onto the target.
     */
    private ValueAnimator initBigTextFallPosHorizonAnim(final TextView mBigText) {
        final int posHorizon = getBigTexPosHorizon();
        final boolean lastResetBigTextPos = setDetailText();
        ValueAnimator VERTICALObjectAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        VERTICALObjectAnimator.addUpdateListener(animation -> {
            Object transY = animation.getAnimatedValue();
           // Rotation is read on every frame, so if zoomBar turns vertical mid-fall, the text
           // switches to the vertical end position. Example: fraction 0.5 in horizon gives half of
           // dp(118).
           float endTransVertical = getTranslationYReverse();
            if (transY instanceof Float) {
                mBigText.setTranslationY(
                        (float) transY
                                * (zoomBar.getCurrentRotation() != ZoomUtils.Rotation.VERTICAL
                                   ? AppUtil.dpToPixel(posHorizon) : endTransVertical));
            }
            // The side shift is a constant, but it is set on every frame so it holds even if
            // something else moves the view's x during the fall.
            mBigText.setTranslationX(getTranslationX(lastResetBigTextPos));
        });
        VERTICALObjectAnimator.setInterpolator(cubic010Interpolator);
        VERTICALObjectAnimator.setDuration(BIG_TEXT_DURATION);
        return VERTICALObjectAnimator;
    }

    private static void setObjectAnimOfFloat(List<Animator> animator, long duration, Interpolator interpolator) {
        // Configures only the last animator in the list, and only when the list is non-empty and
        // an interpolator is given. With a null interpolator the duration is left unset too.
        if (!Objects.isNull(animator) && animator.size() != 0) {
            if (!Objects.isNull(interpolator)) {
                Animator lastOne = animator.get(animator.size() - 1);
                lastOne.setInterpolator(interpolator);
                lastOne.setDuration(duration);
            }
        }
    }

    private int getTranslationX(boolean targetFlag) {
        int alt = 0;
        // The side shift applies only for PHONE when isIgnoreEquivalentFocus is false, the
        // rotation is not VERTICAL, and the flag from setDetailText is true. It is +4 dp at
        // orientation 270 and -4 dp at any other orientation.
        if (uiType == UiType.PHONE
                && !CircleZoomUtil.isIgnoreEquivalentFocus(mContext)
                && zoomBar.getCurrentRotation() != ZoomUtils.Rotation.VERTICAL && targetFlag) {
            if (zoomBar.getCurrentOrientation() == 270) {
                alt = BIG_TEXT_TRANS_HORIZON;
            } else {
                alt = -BIG_TEXT_TRANS_HORIZON;
            }
        }
        return alt;
    }

    private float getTranslationYReverse() {
        // The longer reverse distance is used only for PHONE at orientation 180 when
        // isIgnoreEquivalentFocus is false. All other cases use downPosVertical.
        if (uiType == UiType.PHONE && !CircleZoomUtil.isIgnoreEquivalentFocus(mContext)
                && zoomBar.getCurrentOrientation() == 180) {
            return downPosVerticalReverse;
        } else {
            return downPosVertical;
        }
    }

    private void getBigTextPosVertical(boolean lastReserBigTextHorizon, float transQuantity) {
        // Base drop is 60 dp, 58 dp when isLemProduct holds, and 56 dp when isAltaProduct holds.
        // The reverse value is 8 dp more, so 68, 66 or 64.
        int downPosVerticalValue = BIG_TEX_POS_VERTICAL;
        if (ProductTypeUtil.isLemProduct()) {
           downPosVerticalValue = BIG_TEX_POS_VERTICAL_LEM;
        } else if (ProductTypeUtil.isAltaProduct()) {
            downPosVerticalValue = BIG_TEX_POS_VERTICAL_ALT;
        }
        int downPosVerticalReverseValue = downPosVerticalValue + BIG_TEX_POS_VERTICAL_TRANS;
        downPosVerticalReverse = AppUtil.dpToPixel(downPosVerticalReverseValue);
        // The reverse value is also used when isIgnoreEquivalentFocus holds or at orientation 180.
        // Example: the default product at orientation 90 gives dp(60), and at orientation 180
        // gives dp(68).
        downPosVertical = AppUtil.dpToPixel((CircleZoomUtil.isIgnoreEquivalentFocus(mContext)
                || zoomBar.getCurrentOrientation() == 180) ? downPosVerticalReverseValue : downPosVerticalValue);
        // Tablets override only downPosVertical, to 60 dp. downPosVerticalReverse keeps its
        // product-based value.
        if (AppUtil.isTabletProduct()) {
            // pad
            downPosVertical = AppUtil.dpToPixel(BIG_TEX_POS_VERTICAL_PAD);
        }
        // When the quick-choice bar is needed, its translation is subtracted so the text lands
        // above the shifted bar. Example: dp(60) minus 20 px.
        if (lastReserBigTextHorizon) {
            downPosVertical -= transQuantity;
        }
    }

    private ValueAnimator initBigTextFallPosVerticalAnim(final TextView mBigText, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation) {
        // Runs before the listener is created, so the downPosVertical fields read on each frame
        // already reflect this fall's product, orientation and quick-choice translation.
        getBigTextPosVertical(needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);

        final int posHorizon = getBigTexPosHorizon();
        final boolean lastResetBigTextPos = setDetailText();
        ValueAnimator VERTICALObjectAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        VERTICALObjectAnimator.addUpdateListener(animation -> {
            Object transY = animation.getAnimatedValue();
            float endTransVertical = getTranslationYReverse();
            if (transY instanceof Float) {
                mBigText.setTranslationY(
                        (float) transY * (zoomBar.getCurrentRotation()
                                != ZoomUtils.Rotation.VERTICAL ? AppUtil.dpToPixel(posHorizon) : endTransVertical));
            }
            mBigText.setTranslationX(getTranslationX(lastResetBigTextPos));
        });

        VERTICALObjectAnimator.setInterpolator(cubic010Interpolator);
        VERTICALObjectAnimator.setDuration(BIG_TEXT_DURATION);
        return VERTICALObjectAnimator;
    }

    private ValueAnimator initBigTextFallWeightAnim(final TextView mBigText) {
        // Integer values from 300 to 700 are reported to an AnimationUpdateListener built around
        // mBigText.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(START_TEXT_WEIGHT, END_TEXT_WEIGHT);
        valueAnimator.setInterpolator(cubic2080Interpolator);
        valueAnimator.setDuration(BIG_TEXT_WEIGHT_DURATION);
        valueAnimator.addUpdateListener(new AnimationUpdateListener(mBigText, 3));
        return valueAnimator;
    }

    public boolean isCurrentBigTextFallCompletely(TextView mBigText) {
        if (mBigText == null) {
            return false;
        }
        // Complete means no fall is running, no restore set is running, and the typeface weight
        // equals 700. A text whose fall was cut short keeps a lower weight and reports false.
        return !isBigTextMoveEndPosRunning.get() && !isRestoreAfterNoOperationAnimRunning()
                && mBigText.getTypeface().getWeight() == END_TEXT_WEIGHT;
    }

    public AnimatorSet initQuickButtonFadeInAnim(QuickChoiceZoomBar quickChoiceZoomBar, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation) {
        // Combines scale from 0 to 1 over 500 ms, the 15 dp upward slide, and alpha from 0 to 1
        // over 100 ms for all four buttons in one set.
        AnimatorSet buttonScaleFadeInAnim = initQuickButtonFadeInScaleAnim(quickChoiceZoomBar);
        AnimatorSet buttonPosFadeInAnim = initQuickButtonFadeInPosAnim(quickChoiceZoomBar, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        AnimatorSet buttonAlphaFadeInAnim = initQuickButtonFadeInAlphaAnim(quickChoiceZoomBar);
        AnimatorSet quickButtonFadeInAnim = new AnimatorSet();
        quickButtonFadeInAnim.playTogether(buttonScaleFadeInAnim, buttonPosFadeInAnim, buttonAlphaFadeInAnim);
        return quickButtonFadeInAnim;
    }

    public AnimatorSet initCircleZoomBarFadeOutAnim(CircleZoomBarInner zoomBarInner, float pivotX, float pivotY) {
        // Unlike the restore path, this fade-out plays only scale and alpha and never moves
        // zoomBarInner, in any layout.
        AnimatorSet zoomBarInnerFadeOutScaleAnim = initZoomBarInnerFadeOutScaleAnim(zoomBarInner, pivotX, pivotY);
        ObjectAnimator zoomBarInnerFadeOutAlphaAnim = initZoomBarInnerFadeOutAlphaAnim(zoomBarInner);
        AnimatorSet circleZoomBarFadeOutAnim = new AnimatorSet();
        circleZoomBarFadeOutAnim.playTogether(zoomBarInnerFadeOutScaleAnim, zoomBarInnerFadeOutAlphaAnim);
        return circleZoomBarFadeOutAnim;
    }

    public AnimatorSet initQuickChoiceAppearAnimSet(List<View> quickChoiceList) {
        // An empty or null list returns an empty AnimatorSet instead of null, so callers can add
        // it to other sets without checks.
        if (CollectionUtil.isEmptyCollection(quickChoiceList)) {
            Log.error(TAG, "quick choiceList is empty");
            return new AnimatorSet();
        }
        AnimatorSet quickChoiceAppearAnimSet = new AnimatorSet();
        ArrayList<Animator> childAnim = new ArrayList<>(quickChoiceList.size());
        for (int index = 0; index < quickChoiceList.size(); index++) {
            AnimatorSet quickChoiceAnim = new AnimatorSet();

            ObjectAnimator animator = getQuickChoiceAlphaAnim(quickChoiceList.get(index));
            ObjectAnimator alphaAnim = getQuickChoicePosAnim(quickChoiceList.get(index));
            // The items are staggered 33 ms apart: index 0 starts at once, index 1 at 33 ms, index
            // 3 at 99 ms, each then running a 500 ms fade and slide.
            long align = index * QUICK_CHOICE_APPEAR_DELAY;
            quickChoiceAnim.setStartDelay(align);
            quickChoiceAnim.playTogether(animator, alphaAnim);
            childAnim.add(quickChoiceAnim);
        }
        quickChoiceAppearAnimSet.playTogether(childAnim);
        return quickChoiceAppearAnimSet;
    }

    private ObjectAnimator getQuickChoicePosAnim(View list) {
        float startTransY = AppUtil.dpToPixel(QUICK_CHOICE_TRANSITION_Y);
        float endTransY = 0;
        // In landscape, unless isIgnoreEquivalentFocus holds, the item rises from -19 dp to 34 px.
        // Otherwise it settles from 19 dp down to 0.
        if (!CircleZoomUtil.isIgnoreEquivalentFocus(mContext)
                && isLayoutLandScape()) {
            startTransY = -startTransY;
            endTransY = QUICK_CHOICE_POS_END;
        }
        ObjectAnimator animatorPos = ObjectAnimator.ofFloat(list, "translationY", startTransY, endTransY);

        animatorPos.setDuration(QUICK_CHOICE_TRAN_DURATION);
        animatorPos.setInterpolator(cubic2080Interpolator);
        return animatorPos;
    }

    public void initRestoreAfterNoOperationAnim(final ViewsInZoomBar viewsInZoomBar, boolean needQuickChoiceZoomBar, PointF pointF, AnimatorListenerAdapter animatorListenerAdapter) {
        // The set is reused while uiType is unchanged. A listener passed to a later call is not
        // attached then, because only a rebuild adds the listener.
        if (restoreAfterNoOperationAnim != null && uiType == oldUiType) {
            Log.debug(TAG, "RestoreAfterNoOperation anim has been initialized");
            return;
        }
        // oldUiType is shared with initZoomBarFadeOutAnim, so whichever of the two rebuilds first
        // after a uiType change updates the marker for both.
        float quickChoiceZoomBarTranslation = CircleZoomUtil.calQuickChoiceTranslationInTwinsMode();
        oldUiType = uiType;
        restoreAfterNoOperationAnim = new AnimatorSet();
        AnimatorSet quickChoiceZoomBarRestoreAnim =
                initQuickChoiceBtnAnimSet(viewsInZoomBar.quickChoiceZoomBar, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        AnimatorSet zoomBarInnerFadeOutAnim =
                initZoomBarInnerFadeOutAnim(viewsInZoomBar.zoomBarInner, pointF.x, pointF.y);

        // The same translation value goes to the button and dot builders, so the buttons and the
        // dots end at matching offsets.
        AnimatorSet dotFadeInAnim = initDotsFadeInAnim(viewsInZoomBar.quickChoiceZoomBar, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        AnimatorSet bigTextRestoreAnim = initBigTextRestoreAnim(viewsInZoomBar.bigTextView);
        restoreAfterNoOperationAnim.playTogether(
                quickChoiceZoomBarRestoreAnim,
                zoomBarInnerFadeOutAnim,
                dotFadeInAnim,
                bigTextRestoreAnim);

        // Added only when a new set is built, so each listener is attached once per rebuild.
        if (animatorListenerAdapter != null) {
            restoreAfterNoOperationAnim.addListener(animatorListenerAdapter);
        }
    }

    public AnimatorSet initQuickChoiceBtnAnimSet(QuickChoiceZoomBar mQuickChoiceZoomBar, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation) {
        AnimatorSet buttonAnim = new AnimatorSet();
        // All four buttons animate from translationY 0 to the end position that
        // initQuickChoiceBtnPosAnim resolves for the current layout.
        buttonAnim.playTogether(
                initQuickChoiceBtnPosAnim(mQuickChoiceZoomBar.getFlWide(), needQuickChoiceZoomBar, quickChoiceZoomBarTranslation),
                initQuickChoiceBtnPosAnim(mQuickChoiceZoomBar.getFlOne(), needQuickChoiceZoomBar, quickChoiceZoomBarTranslation),
                initQuickChoiceBtnPosAnim(mQuickChoiceZoomBar.getFlThree(), needQuickChoiceZoomBar, quickChoiceZoomBarTranslation),
                initQuickChoiceBtnPosAnim(mQuickChoiceZoomBar.getFlTen(), needQuickChoiceZoomBar, quickChoiceZoomBarTranslation)
        );
        return buttonAnim;
    }

    private ObjectAnimator getQuickChoiceAlphaAnim(View list) {
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(list, "alpha", 0f, 1f);
        animatorAlpha.setDuration(QUICK_CHOICE_ANIM_DURATION);
        animatorAlpha.setInterpolator(cubic2080Interpolator);
        return animatorAlpha;
    }

    private AnimatorSet initDotsFadeInPosAnim(QuickChoiceZoomBar quickChoiceZoomBar, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation) {
        // The three dots start 32 dp left, centred, and 32 dp right, and converge to x 0 while
        // sliding down to their resting position.
        AnimatorSet firstDotFadeInPosAnim = initDotPosAnim(quickChoiceZoomBar.getFirstDot(), -DOT_INT_POS, DOT_END_POS, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        AnimatorSet secondDotFadeInPosAnim = initDotPosAnim(quickChoiceZoomBar.getSecondDot(), 0, DOT_END_POS, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        AnimatorSet thirdDotFadeInPosAnim = initDotPosAnim(quickChoiceZoomBar.getThirdDot(), DOT_INT_POS, DOT_END_POS, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        AnimatorSet dotFadeInPosAnim = new AnimatorSet();
        dotFadeInPosAnim.playTogether(firstDotFadeInPosAnim, secondDotFadeInPosAnim, thirdDotFadeInPosAnim);
        return dotFadeInPosAnim;
    }

    public AnimatorSet initDotsFadeInAnim(QuickChoiceZoomBar quickChoiceZoomBar, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation) {
        AnimatorSet dotFadeInAnimSet = new AnimatorSet();
        dotFadeInAnimSet.playTogether(
                initDotsFadeInPosAnim(quickChoiceZoomBar, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation),
                initDotsFadeInAlphaAnim(quickChoiceZoomBar));
        return dotFadeInAnimSet;
    }

    //CHECKSTYLE:ON
    private AnimatorSet initDotsFadeInAlphaAnim(QuickChoiceZoomBar quickChoiceZoomBar) {
        ObjectAnimator firstDotAnim = initDotFadeInAlphaAnim(quickChoiceZoomBar.getFirstDot());
        ObjectAnimator secondDotAnim = initDotFadeInAlphaAnim(quickChoiceZoomBar.getSecondDot());
        ObjectAnimator thirdDotAnim = initDotFadeInAlphaAnim(quickChoiceZoomBar.getThirdDot());
        AnimatorSet dotFadeAlphaAnim = new AnimatorSet();
        dotFadeAlphaAnim.playTogether(firstDotAnim, secondDotAnim, thirdDotAnim);
        return dotFadeAlphaAnim;
    }

    private AnimatorSet initDotPosAnim(View dotView, int index, int dotEndCp, boolean needQuickChoiceZoomBar, float quickChoiceZoomBarTranslation) {
        // The value passed as index is a dp offset, not a list position. Example: -32 becomes
        // dp(-32) and animates to 0.
        ObjectAnimator firstDotPos = ObjectAnimator.ofFloat(dotView, "translationX", AppUtil.dpToPixel(index), 0.0f);
        firstDotPos.setInterpolator(cubic0001Interpolator);
        firstDotPos.setDuration(QUICK_CHOICE_ANIM_DURATION);

        // Landscape starts every dot at -67 dp, otherwise at dotEndCp (81 dp). The split-screen
        // case below shifts both the start and the end by 10 dp.
        float startDotPos = AppUtil.dpToPixel(isLayoutLandScape() ? DOT_INT_POS_TAH : dotEndCp);
        float dotEndPos = AppUtil.dpToPixel(DOT_POS);

        if (isLayoutLandScape()) {
            dotEndPos = AppUtil.dpToPixel(DOT_END_POS_TAH);
        } else if (needQuickChoiceZoomBar) {
            dotEndPos = dotEndPos + quickChoiceZoomBarTranslation;
            if (AltProductUtil.isSplitScreenFlag()) {
                startDotPos = startDotPos + AppUtil.dpToPixel(10);
                dotEndPos = dotEndPos + AppUtil.dpToPixel(10);
            }
        }
        // isLemLayoutBalFoldAndModePro replaces the computed end with 49 dp but keeps the computed
        // start, so the slide length differs in that layout.
        ObjectAnimator secondDotPos = ObjectAnimator.ofFloat(dotView, "translationY", startDotPos, isLemLayoutBalFoldAndModePro() ? AppUtil.dpToPixel(QUICK_OFFSET_LEM_BAL_FOLD) : dotEndPos);
        secondDotPos.setInterpolator(cubic0001Interpolator);
        secondDotPos.setDuration(QUICK_CHOICE_ANIM_DURATION);
        AnimatorSet dotPosAnim = new AnimatorSet();
        dotPosAnim.playTogether(firstDotPos, secondDotPos);
        return dotPosAnim;
    }

    /**
     * get a AnimatSet of bigText Fade out anim

     * @param mBigText the instance of TextView
     * @return AnimatorSet AnimatorSet of bigText Fade out
     */
    public AnimatorSet initBigTextFadeOutAnim(View mBigText) {
        // Shrinks the text to 0.9, drops it 27 dp over 500 ms, and fades it within 150 ms, so it
        // vanishes early in the motion.
        AnimatorSet animatorFadeOutSet = new AnimatorSet();
        animatorFadeOutSet.playTogether(
                initBigTextFadeOutScaleAnim(mBigText),
                initBigTextFadeOutPosAnim(mBigText),
                initBigTextFadeOutAlphaAnim(mBigText));
        return animatorFadeOutSet;
    }

    private ObjectAnimator initBigTextFadeOutAlphaAnim(View mBigText) {
        ObjectAnimator mBigTextFadeOutAlphaAnim;
        // When ZoomUtils.isUseNormalBigText holds, the alpha goes from 0 to 0, keeping the text
        // invisible. setAnimBigTextAlpha applies the same rule for that uiType.
        if (ZoomUtils.isUseNormalBigText(uiType)) {
            mBigTextFadeOutAlphaAnim = ObjectAnimator.ofFloat(mBigText, "alpha", 0.0f, 0.0f);
        } else {
            mBigTextFadeOutAlphaAnim = ObjectAnimator.ofFloat(mBigText, "alpha", 1.0F, 0.0F);
        }

        mBigTextFadeOutAlphaAnim.setInterpolator(cubic2080Interpolator);
        mBigTextFadeOutAlphaAnim.setDuration(ANIM_DURATION_150);
        return mBigTextFadeOutAlphaAnim;
    }

    private ObjectAnimator initBigTextFadeOutPosAnim(View mBigText) {
        // 27 dp is also the start offset of the fade-in position animation, so a fade-out followed
        // by a fade-in returns the text to translationY 0.
        ObjectAnimator mBigTextFadeOutPosAnim = ObjectAnimator.ofFloat(mBigText, "translationY", 0.0f, AppUtil.dpToPixel(BIG_TEXT_POS_FADEIN));
        mBigTextFadeOutPosAnim.setInterpolator(cubic2080Interpolator);
        mBigTextFadeOutPosAnim.setDuration(BIG_TEXT_DURATION);
        return mBigTextFadeOutPosAnim;
    }

    private AnimatorSet initBigTextFadeOutScaleAnim(View mBigText) {
        AnimatorSet mBigTextFadeOutScaleAnim = new AnimatorSet();
        ObjectAnimator mBigTextFadeOutScaleAnimX = ObjectAnimator.ofFloat(mBigText, "scaleX", 1.0F, BIGTEXT_DISAPPEAR_TARGET_SCALE);
        mBigTextFadeOutScaleAnimX.setInterpolator(cubic2080Interpolator);
        mBigTextFadeOutScaleAnimX.setDuration(BIG_TEXT_DURATION);
        ObjectAnimator mBigTextFadeOutScaleAnimY = ObjectAnimator.ofFloat(mBigText, "scaleY", 1.0F, BIGTEXT_DISAPPEAR_TARGET_SCALE);
        mBigTextFadeOutScaleAnimY.setInterpolator(cubic2080Interpolator);
        mBigTextFadeOutScaleAnimY.setDuration(BIG_TEXT_DURATION);
        mBigTextFadeOutScaleAnim.playTogether(mBigTextFadeOutScaleAnimX, mBigTextFadeOutScaleAnimY);
        return mBigTextFadeOutScaleAnim;
    }

    private ObjectAnimator initBigTextRestorePosAnim(View mBigText) {
        // Moves the text from 60 dp to 62 dp over 500 ms using cubic0001Interpolator.
        ObjectAnimator mBigTextRestorePosAnim = ObjectAnimator.ofFloat(mBigText, "translationY",
                AppUtil.dpToPixel(BIG_TEX_POS_VERTICAL), AppUtil.dpToPixel(BIG_TEX_POS_END));
        mBigTextRestorePosAnim.setInterpolator(cubic0001Interpolator);
        mBigTextRestorePosAnim.setDuration(BIG_TEXT_DURATION);
        return mBigTextRestorePosAnim;
    }

    private AnimatorSet initBigTextRestoreScaleAnim(View mBigText) {
        AnimatorSet mBigTextRestoreScaleAnim = new AnimatorSet();
        // Starts at 0.275, the scale the fall ends on, and shrinks further to 0.17. A text that
        // has not fallen first would jump from full size.
        ObjectAnimator mBigTextRestoreScaleAnimX = ObjectAnimator.ofFloat(mBigText, "scaleX", BIGTEXT_SCALE_END_SCALE, FADE_OUT_TARGET_SCALE);
        mBigTextRestoreScaleAnimX.setInterpolator(cubic0001Interpolator);
        mBigTextRestoreScaleAnimX.setDuration(BIG_TEXT_DURATION);
        ObjectAnimator mBigTextRestoreScaleAnimY = ObjectAnimator.ofFloat(mBigText, "scaleY", BIGTEXT_SCALE_END_SCALE, FADE_OUT_TARGET_SCALE);
        mBigTextRestoreScaleAnimY.setInterpolator(cubic0001Interpolator);
        mBigTextRestoreScaleAnimY.setDuration(BIG_TEXT_DURATION);
        mBigTextRestoreScaleAnim.playTogether(mBigTextRestoreScaleAnimX, mBigTextRestoreScaleAnimY);
        return mBigTextRestoreScaleAnim;
    }

    private AnimatorSet initQuickButtonFadeInAlphaAnim(QuickChoiceZoomBar quickChoiceZoomBar) {
        ObjectAnimator wideAlphaAnim = initQuickButtonFadeInAlphaAnim(quickChoiceZoomBar.getFlWide());
        ObjectAnimator oneAlphaAnim = initQuickButtonFadeInAlphaAnim(quickChoiceZoomBar.getFlOne());
        ObjectAnimator threeAlphaAnim = initQuickButtonFadeInAlphaAnim(quickChoiceZoomBar.getFlThree());
        ObjectAnimator tenAlphaAnim = initQuickButtonFadeInAlphaAnim(quickChoiceZoomBar.getFlTen());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(wideAlphaAnim, oneAlphaAnim, threeAlphaAnim, tenAlphaAnim);
        return animatorSet;
    }

    private ObjectAnimator initQuickButtonFadeInAlphaAnim(FrameLayout proFl) {
        // The 100 ms fade is much shorter than the 500 ms scale and slide, so each button is fully
        // opaque while it is still growing into place.
        ObjectAnimator quickChoiceAlphaFadeInAnim = ObjectAnimator.ofFloat(proFl, "alpha", 0f, 1.0f);
        quickChoiceAlphaFadeInAnim.setDuration(ANIM_DURATION_100);
        quickChoiceAlphaFadeInAnim.setInterpolator(cubic0001Interpolator);
        return quickChoiceAlphaFadeInAnim;
    }

    public void setAnimBigTextAlpha(UiType type, final TextView bigText) {
        if (!Util.allNotNull(type, bigText)) {
            return;
        }
        // Only the normal-big-text uiTypes are forced invisible. For other types the current alpha
        // is left as is.
        if (ZoomUtils.isUseNormalBigText(type)) {
            bigText.setAlpha(0f);
        }
    }

    public AnimatorSet initBigTextRestoreAnim(final View mBigText) {
        AnimatorSet bigTextRestoreAnim = new AnimatorSet();
        AnimatorSet mBigTextRestoreScaleAnim = initBigTextRestoreScaleAnim(mBigText);
        ValueAnimator mBigTextRestoreAlphaAnim = initBigTextRestoreAlphaAnim(mBigText);
        // The detail text fades from 0.6, the level the fall left it at, down to 0 over 200 ms,
        // alongside the big text's own fade.
        ValueAnimator changeDetailTextAlphaAnim = initDetailTextAlphaAnim(DOT_FADE_IN_ALPHA, 0.0f, BIG_TEXT_FADE_DURATION);
        bigTextRestoreAnim.playTogether(mBigTextRestoreAlphaAnim, mBigTextRestoreScaleAnim, changeDetailTextAlphaAnim);
        return bigTextRestoreAnim;
    }

    private ObjectAnimator initDetailTextAlphaAnim(float alphaStart, float alphaEnd, long duration) {
        TextView mDetailTextView = zoomBar.getDetailTextView();
        // Defaults to alpha 0 to 0, so the detail text stays hidden. It only animates for PHONE
        // when isIgnoreEquivalentFocus is false and the quick-choice zoom value is positive.
        ObjectAnimator detailTextFadeOutAnim = ObjectAnimator.ofFloat(mDetailTextView, "alpha", 0.0f, 0.0f);
        if (uiType == UiType.PHONE && !CircleZoomUtil.isIgnoreEquivalentFocus(mContext)
                && zoomDataManager.getQuickChoiceZoomValue() > 0) {
            detailTextFadeOutAnim = ObjectAnimator.ofFloat(mDetailTextView, "alpha", alphaStart, alphaEnd);
        }
        detailTextFadeOutAnim.setDuration(duration);
        detailTextFadeOutAnim.setInterpolator(cubic2080Interpolator);
        return detailTextFadeOutAnim;
    }

    public void startRestoreAfterNoOperationAnim() {
        if (restoreAfterNoOperationAnim == null) {
            return;
        }
        // Cancel then start restarts a running restore from its first frame. A null field, before
        // init or after cancel, makes this a no-op.
        restoreAfterNoOperationAnim.cancel();
        restoreAfterNoOperationAnim.start();
    }

    public void cancelRestoreAfterNoOperationAnim() {
        if (restoreAfterNoOperationAnim == null) {
            return;
        }

        restoreAfterNoOperationAnim.cancel();
        // Clearing the field forces the next initRestoreAfterNoOperationAnim call to rebuild,
        // whatever oldUiType holds.
        restoreAfterNoOperationAnim = null;
    }

    /**
     * init the fade out anim of the zoom bar

     * @param needQuickChoiceZoomBar whether the quick choice ZoomBar is needed
     */
    public void initZoomBarFadeOutAnim(final ViewsInZoomBar viewsInZoomBar, boolean needQuickChoiceZoomBar,
                                       PointF point, AnimatorListenerAdapter animatorListenerAdapter) {
        // Cached like the restore set: while uiType equals oldUiType, the existing set and its
        // listener are kept and the new arguments are ignored.
        if (zoomBarFadeOutAnim != null && uiType == oldUiType) {
            Log.debug(TAG, "zoomBarFadeOut anim has been initialized");
            return;
        }
        float quickChoiceZoomBarTranslation = CircleZoomUtil.calQuickChoiceTranslationInTwinsMode();
        oldUiType = uiType;
        zoomBarFadeOutAnim = new AnimatorSet();
        AnimatorSet circleZoomBarFadeOutAnim =
                initCircleZoomBarFadeOutAnim(viewsInZoomBar.zoomBarInner, point.x, point.y);
        AnimatorSet dotFadeInAnim = initDotsFadeInAnim(viewsInZoomBar.quickChoiceZoomBar, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        AnimatorSet bigFloatTextFadeOutAnim = initBigTextFadeOutAnim(viewsInZoomBar.bigTextView);
        AnimatorSet quickButtonFadeInAnim = initQuickButtonFadeInAnim(viewsInZoomBar.quickChoiceZoomBar, needQuickChoiceZoomBar, quickChoiceZoomBarTranslation);
        // The inner bar, the dots, the big text and the quick buttons animate together, so the bar
        // hands over to the buttons in one 500 ms motion.
        zoomBarFadeOutAnim.playTogether(
                circleZoomBarFadeOutAnim,
                dotFadeInAnim,
                bigFloatTextFadeOutAnim,
                quickButtonFadeInAnim);
        if (animatorListenerAdapter != null) {
            zoomBarFadeOutAnim.addListener(animatorListenerAdapter);
        }
    }

    public void startZoomBarFadeOutAnim() {
        if (zoomBarFadeOutAnim == null) {
            return;
        }
        zoomBarFadeOutAnim.cancel();
        zoomBarFadeOutAnim.start();
    }

    public void cancelZoomBarFadeOutAnim() {
        if (zoomBarFadeOutAnim == null) {
            return;
        }
        zoomBarFadeOutAnim.cancel();
        zoomBarFadeOutAnim = null;
    }

    public void cancelZoomBarFadeInAndReset(AnimatorSet zoomBarFadeInAnim, TextView bigText, CircleZoomBarInner zoomBarInner) {
        // All four must be non-null, including uiType, because isUseNormalBigText below reads it.
        if (!Util.allNotNull(zoomBarFadeInAnim, zoomBarInner, bigText, uiType)) {
            return;
        }
        if (zoomBarFadeInAnimIsRunning(zoomBarFadeInAnim)) {
            zoomBar.cancelZoomBarFadeInAnim();
            // Reset happens only while the fade-in is still running. In normal-big-text layouts
            // the alpha is not raised, so the text stays invisible there.
            if (!ZoomUtils.isUseNormalBigText(uiType)) {
                bigText.setAlpha(1.0f);
            }
            bigText.setScaleX(1.0f);
            bigText.setScaleY(1.0f);
            bigText.setTranslationY(0.0f);
            zoomBarInner.setAlpha(1.0f);
            zoomBarInner.setScaleX(1.0f);
            zoomBarInner.setScaleY(1.0f);
            zoomBarInner.setTranslationY(0.0f);
        }
    }

    public void initRestoreLongLineAnim(float value, ValueAnimator.AnimatorUpdateListener updateListener, AnimatorListenerAdapter animatorListenerAdapter) {
        // Animates from the given value back to 1.0. It uses the same interpolator construction as
        // the sparse animator, with its duration from that interpolator.
        restoreLongLineAnim = ValueAnimator.ofFloat(value, 1.0f);
        PhysicalInterpolatorBase<com.huawei.dynamicanimation.interpolator.c> scrollingInterpolator =
                new com.huawei.dynamicanimation.interpolator.c(STIFFNESS, DEFAULT_DAMPING);
        restoreLongLineAnim.setInterpolator(scrollingInterpolator);
        restoreLongLineAnim.setDuration((long) scrollingInterpolator.b());
        if (updateListener != null) {
            restoreLongLineAnim.addUpdateListener(updateListener);
        }
        if (animatorListenerAdapter != null) {
            restoreLongLineAnim.addListener(animatorListenerAdapter);
        }
    }

    public void startRestoreLongLineAnim() {
        if (restoreLongLineAnim == null) {
            return;
        }
        restoreLongLineAnim.cancel();
        restoreLongLineAnim.start();
    }

    public void doVelocityAnimator(float velocity, float mLongLineMaxRatio,
                                   ValueAnimator velocityAnim) {
        if (velocityAnim == null) {
            Log.error(TAG, "doVelocityAnimator failed,velocityAnim == null");
            return;
        }
        float toValue;
        // Example: velocity -2 with a max ratio of 0.3 animates from 2 to -0.3. A non-negative
        // velocity such as 2 animates from -2 to 0.
        if (Float.compare(velocity, 0) < 0) {
            toValue = -mLongLineMaxRatio;
        } else {
            toValue = 0.0f;
        }

        try {
            // The interpolator is built from the velocity and FRICTION, and its b() result sets
            // the duration, so faster flings can run for a different time.
            PhysicalInterpolatorBase<com.huawei.dynamicanimation.interpolator.a> scrollingInterpolator =
                    new com.huawei.dynamicanimation.interpolator.a(velocity, FRICTION);
            velocityAnim.setFloatValues(-velocity, toValue);
            velocityAnim.setDuration((long) scrollingInterpolator.b());
            velocityAnim.setInterpolator(scrollingInterpolator);
            velocityAnim.start();
        } catch (UnsupportedOperationException exception) {
            Log.error(TAG, "doVelocityAnimator UnsupportedOperationException: ", exception);
        }
    }

    public void cancelRestoreLongLineAnim() {
        if (restoreLongLineAnim == null) {
            return;
        }
        restoreLongLineAnim.cancel();
        restoreLongLineAnim = null;
    }

    public void setQczWhenZoomBarFadeInNotRun(AnimatorSet zoomBarFadeInAnim, QuickChoiceZoomBar quickChoiceZoomBar) {
        if (!Util.allNotNull(zoomBarFadeInAnim, quickChoiceZoomBar)) {
            return;
        }

        // When the fade-in is not running, the quick-choice items are hidden at once. When it is
        // running they are left for the animation to drive.
        if (!zoomBarFadeInAnim.isRunning()) {
            quickChoiceZoomBar.setQuickChoiceAlpha(0.0f);
        }
    }

    private Animator initZoomBarInnerFadeInTransYAnim(final CircleZoomBarInner zoomBarInner) {
        // The bar settles to translationY 0 from -7 dp in portrait or from 14 dp in landscape. The
        // one-element list exists so setObjectAnimOfFloat can set its 500 ms and interpolator.
        ObjectAnimator zoomBarInnerFadeInAnimTransY = ObjectAnimator
                .ofFloat(zoomBarInner, "translationY",
                        AppUtil.dpToPixel(isLayoutLandScape() ? ZOOM_BAR_INNER_FADE_IN_ANIM_TRANS_Y_TAH
                                : ZOOM_BAR_INNER_FADE_IN_ANIM_TRANS_Y), 0);
        List<Animator> animList = new ArrayList<>();
        animList.add(zoomBarInnerFadeInAnimTransY);
        setObjectAnimOfFloat(animList, ANIM_DURATION_500, cubicBezierInterpolator000201);
        return zoomBarInnerFadeInAnimTransY;
    }

    private ObjectAnimator initZoomBarInnerFadeInAlphaAnim(final CircleZoomBarInner zoomBarInner) {
        ObjectAnimator barInnerFadeInAlphaAnim = ObjectAnimator.ofFloat(zoomBarInner, "alpha", 0.0f, 1.0f);
        barInnerFadeInAlphaAnim.setInterpolator(cubicBezierInterpolator0400401);
        barInnerFadeInAlphaAnim.setDuration(LONG_PRESS_QZB_OPEN_ALPHA);
        return barInnerFadeInAlphaAnim;
    }

    private AnimatorSet initCircleZoomBarInnerFadeInAnim(final CircleZoomBarInner zoomBarInner, float measuredWidth, float measuredHeight) {
        AnimatorSet zoomBarInnerFadeInAnim = new AnimatorSet();
        // The pivot is the horizontal centre and 46.5 dp above the bottom, so the 0.63 to 1 growth
        // expands around that point.
        float pivotX = measuredWidth / 2.0f;
        float pivotY = measuredHeight - AppUtil.dpToPixel(46.5f);
        AnimatorSet circleZoomBarFadeInScaleAnim =
                initCircleZoomBarFadeInScaleAnim(zoomBarInner, pivotX, pivotY);
        ValueAnimator barInnerFadeInAlphaAnim = initZoomBarInnerFadeInAlphaAnim(zoomBarInner);
        Animator barInnerFadeInTransYAnim = initZoomBarInnerFadeInTransYAnim(zoomBarInner);
        zoomBarInnerFadeInAnim.playTogether(
                circleZoomBarFadeInScaleAnim, barInnerFadeInAlphaAnim, barInnerFadeInTransYAnim);
        return zoomBarInnerFadeInAnim;
    }

    private ObjectAnimator initZoomBarInnerFadeOutPosAnim(final CircleZoomBarInner zoomBarInner) {
        // Drifts the bar down 7 dp over 500 ms. The end listener snaps it back to 0 so the next
        // fade-in starts from its rest position.
        ObjectAnimator barInnerFadeOutAnimScale = ObjectAnimator.ofFloat(zoomBarInner, "translationY",
                0.0f, AppUtil.dpToPixel(ZOOM_BAR_POS_TAH));
        barInnerFadeOutAnimScale.setInterpolator(cubic0001Interpolator);
        barInnerFadeOutAnimScale.setDuration(BIG_TEXT_DURATION);
        barInnerFadeOutAnimScale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomBarInner.setTranslationY(0);
            }
        });
        return barInnerFadeOutAnimScale;
    }

    private AnimatorSet initZoomBarInnerFadeOutAnim(final CircleZoomBarInner zoomBarInner, float measuredWidth, float measuredHeight) {
        AnimatorSet zoomBarInnerFadeOutScaleAnim =
                initZoomBarInnerFadeOutScaleAnim(zoomBarInner, measuredWidth, measuredHeight);
        ObjectAnimator zoomBarInnerFadeOutAlphaAnim = initZoomBarInnerFadeOutAlphaAnim(zoomBarInner);
        ObjectAnimator zoomBarInnerFadeOutTransAnim = initZoomBarInnerFadeOutPosAnim(zoomBarInner);

        AnimatorSet circleZoomBarFadeOutAnim = new AnimatorSet();
        // Only landscape includes the downward drift. Portrait plays just the scale and alpha
        // parts.
        if (isLayoutLandScape()) {
            circleZoomBarFadeOutAnim.playTogether(
                    zoomBarInnerFadeOutScaleAnim,
                    zoomBarInnerFadeOutAlphaAnim,
                    zoomBarInnerFadeOutTransAnim
            );
        } else {
            circleZoomBarFadeOutAnim.playTogether(
                    zoomBarInnerFadeOutScaleAnim,
                    zoomBarInnerFadeOutAlphaAnim

            );
        }
        return circleZoomBarFadeOutAnim;
    }

    public ObjectAnimator initZoomBarInnerFadeOutAlphaAnim(final CircleZoomBarInner zoomBarInner) {
        ObjectAnimator barInnerFadeOutAnimScale = ObjectAnimator.ofFloat(zoomBarInner, "alpha", 1.0f, 0.0f);
        barInnerFadeOutAnimScale.setInterpolator(cubic2080Interpolator);
        barInnerFadeOutAnimScale.setDuration(ZOOM_BAR_FADE_DURATION);
        return barInnerFadeOutAnimScale;
    }

    public AnimatorSet initZoomBarInnerFadeOutScaleAnim(
            final CircleZoomBarInner zoomBarInner,
            float measuredWidth, float measuredHeight) {
        // The pivot comes straight from the caller's point, for example the PointF passed to the
        // restore and fade-out inits, so the bar shrinks toward that corner.
        zoomBarInner.setPivotX(measuredWidth);
        zoomBarInner.setPivotY(measuredHeight);
        // Landscape shrinks to 0.8 and portrait to 0.63, the same factor the portrait fade-in
        // grows back from.
        float scale = isLayoutLandScape() ? ZOOM_BAR_SCALE_TAH : ZOOM_BAR_SCALE;
        ObjectAnimator barInnerFadeOutScaleAnimFadeOutAnimX =
                ObjectAnimator.ofFloat(zoomBarInner, "scaleX", 1.0F, scale);
        barInnerFadeOutScaleAnimFadeOutAnimX.setInterpolator(cubic0001Interpolator);
        barInnerFadeOutScaleAnimFadeOutAnimX.setDuration(BIG_TEXT_DURATION);
        ObjectAnimator circleZoomBarFadeOutScaleAnimY =
                ObjectAnimator.ofFloat(zoomBarInner, "scaleY", 1.0F, scale);
        circleZoomBarFadeOutScaleAnimY.setInterpolator(cubic0001Interpolator);
        circleZoomBarFadeOutScaleAnimY.setDuration(BIG_TEXT_DURATION);

        AnimatorSet circleZoomBarFadeOutScaleAnimSet = new AnimatorSet();
        circleZoomBarFadeOutScaleAnimSet.playTogether(
                barInnerFadeOutScaleAnimFadeOutAnimX,
                circleZoomBarFadeOutScaleAnimY);
        return circleZoomBarFadeOutScaleAnimSet;
    }

    public void initZoomBarAllFadeInAnim(AnimatorSet zoomBarAllFadeInAnim, final ZoomBar zoomBar, final CircleZoomBarInner zoomBarInner,
                                         QuickChoiceZoomBar quickChoiceZoomBar, TextView bigFloatText) {
        // If any argument is null, the caller's set is left untouched. Otherwise the four fade-in
        // groups are added to the set the caller owns and will start.
        if (!Util.allNotNull(zoomBarAllFadeInAnim, zoomBar, zoomBarInner, quickChoiceZoomBar, bigFloatText)) {
            return;
        }

        AnimatorSet quickChoiceZoomBarFadeInAnim =
                initQuickChoiceZoomBarFadeInAnim(quickChoiceZoomBar);
        // The dots use the long-press fade that moves them away from their row while fading them
        // out to 0, alongside the quick-choice items.
        AnimatorSet quickChoiceDotFadeInAnim =
                initQuickChoiceDotFadeInAnim(quickChoiceZoomBar);
        AnimatorSet circleZoomBarInnerFadeInAnim = initCircleZoomBarInnerFadeInAnim(
                zoomBarInner, zoomBar.getMeasuredWidth(), zoomBar.getMeasuredHeight());
        AnimatorSet bigTextFadeInAnim = initBigTextFadeInAnim(bigFloatText);
        zoomBarAllFadeInAnim.playTogether(
                circleZoomBarInnerFadeInAnim,
                bigTextFadeInAnim,
                quickChoiceZoomBarFadeInAnim,
                quickChoiceDotFadeInAnim);
    }

    public void startMoveEndAnim() {
        if (moveEndAnim == null) {
            return;
        }
        // Restarts the stored set. The 1500 ms start delay set in initMoveEndAnim applies again on
        // each start.
        moveEndAnim.cancel();
        moveEndAnim.start();
    }

    /**
     * init the move end anim of the bigText and the quick choice views, started after a delay
     *
     * @param mBigText current show bigText view
     * @param needQuickChoiceZoomBar  whether the quick choice ZoomBar is needed
     * @param quickChoiceZoomBarTranslation the QuickChoiceZoomBar translation
     * @param quickChoiceList the quick choice views
     * @param animatorListenerAdapter listener of the bigText fall anim
     */
    public void initMoveEndAnim(final TextView mBigText,
                              boolean needQuickChoiceZoomBar,
                              float quickChoiceZoomBarTranslation,
                              List<View> quickChoiceList,
                              AnimatorListenerAdapter animatorListenerAdapter) {
        // The previous set is cancelled before any check. On an early return the field still
        // refers to that cancelled set, so startMoveEndAnim would replay it.
        if (moveEndAnim != null) {
            moveEndAnim.cancel();
        }

        // quickChoiceList must not be null, since its size is read here. An empty list returns
        // early, as does a null text.
        if (mBigText == null || quickChoiceList.size() == 0) {
            return;
        }
        moveEndAnim = new AnimatorSet();
        AnimatorSet bigTextAnimatorSet =
                initBigTextFallAnimSet(mBigText,
                        needQuickChoiceZoomBar,
                        quickChoiceZoomBarTranslation,
                        zoomBar.getCurrentRotation() == ZoomUtils.Rotation.HORIZON);
        // The caller's listener is attached to the text fall set, not to moveEndAnim, so it hears
        // only the fall's start and end.
        bigTextAnimatorSet.addListener(animatorListenerAdapter);
        AnimatorSet quickChoiceAppearAnimSet = initQuickChoiceAppearAnimSet(quickChoiceList);
        moveEndAnim.playTogether(bigTextAnimatorSet,
                quickChoiceAppearAnimSet);
        // The 1500 ms delay gives the text and quick choices time before the fall and the
        // staggered appearance begin.
        moveEndAnim.setStartDelay(MOVE_ANIM_DELAY);

    }

    private AnimatorSet initBigTextFadeInAnim(final TextView mBigText) {
        AnimatorSet bigTextFadeInSet = new AnimatorSet();
        AnimatorSet bigTextScaleAnim = initBigTextFadeInScaleAnim(mBigText);
        ObjectAnimator bigTextPosAnim = initBigTextFadeInPosAnim(mBigText);
        // Normal-big-text layouts skip the alpha part, so the text grows and rises while staying
        // at whatever alpha setAnimBigTextAlpha gave it.
        if (ZoomUtils.isUseNormalBigText(uiType)) {
            bigTextFadeInSet.playTogether(bigTextScaleAnim, bigTextPosAnim);
        } else {
            bigTextFadeInSet.playTogether(
                    bigTextScaleAnim,
                    bigTextPosAnim,
                    initBigTextFadeInAlphaAnim(mBigText));
        }
        return bigTextFadeInSet;
    }

    public void cancelMoveEndAnim() {
        if (moveEndAnim == null) {
            return;
        }
        moveEndAnim.cancel();
        moveEndAnim = null;
    }

    private ObjectAnimator initBigTextFadeInAlphaAnim(final TextView mBigText) {
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mBigText, "alpha", 0f, 1f);
        animatorAlpha.setInterpolator(cubicBezierInterpolator000201);
        animatorAlpha.setDuration(BIGTEXT_APPEAR_DURATION);
        return animatorAlpha;
    }

    private ObjectAnimator initBigTextFadeInPosAnim(final TextView mBigText) {
        ObjectAnimator bigTextPosAnim =
                ObjectAnimator.ofFloat(mBigText, "translationY", AppUtil.dpToPixel(BIG_TEXT_POS_FADEIN), 0f);
        bigTextPosAnim.setInterpolator(cubicBezierInterpolator000201);
        bigTextPosAnim.setDuration(BIG_TEXT_DURATION);
        return bigTextPosAnim;
    }

    private AnimatorSet initBigTextFadeInScaleAnim(final TextView mBigText) {
        AnimatorSet textScale = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mBigText, "scaleX", BIGTEXT_SCALE_BEGIN, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mBigText, "scaleY", BIGTEXT_SCALE_BEGIN, 1f);
        animatorX.setInterpolator(cubicBezierInterpolator000201);
        animatorX.setDuration(BIG_TEXT_DURATION);
        animatorY.setInterpolator(cubicBezierInterpolator000201);
        animatorY.setDuration(BIG_TEXT_DURATION);
        textScale.playTogether(animatorX, animatorY);
        return textScale;
    }

    public void setOldUiType(UiType type) {
        // Setting both fields makes isChangeDisplay false and lets the cached restore and fade-out
        // sets be reused. setUiType, by contrast, updates only uiType.
        uiType = type;
        oldUiType = type;
    }

    public boolean isChangeDisplay() {
        // True after setUiType changes the type and before one of the cached sets is rebuilt or
        // setOldUiType runs.
        return uiType != oldUiType;
    }

    public Interpolator getCubic2080Interpolator() {
        return cubic2080Interpolator;
    }

    public ValueAnimator getZoomCircleAnim(float startAngle, float sweepAngle, long duration, ValueAnimator.AnimatorUpdateListener listener) {
        Log.debug(TAG, "start zoom circle anim");
        // Interpolates from startAngle to sweepAngle over the given duration. The animator is
        // returned unstarted, so the caller decides when it runs.
        ValueAnimator zoomCircleAnim = ValueAnimator.ofFloat(startAngle, sweepAngle);
        zoomCircleAnim.setInterpolator(cubic2080Interpolator);
        zoomCircleAnim.setDuration(duration);
        if (listener != null) {
            zoomCircleAnim.addUpdateListener(listener);
        }
        return zoomCircleAnim;
    }

    public void resetQuickChoiceZoomBar2Init(QuickChoiceZoomBar mQuickChoiceZoomBar) {
        // The quick-choice views and then the dots are gathered into one list, and each is passed
        // to a MoveRefreshConsumer built with 2. A null bar leaves everything untouched.
        ArrayList<View> quickChoiceList = new ArrayList<>();
        if (!Objects.isNull(mQuickChoiceZoomBar)) {
            quickChoiceList.addAll(mQuickChoiceZoomBar.getQuickChoiceList());
            quickChoiceList.addAll(mQuickChoiceZoomBar.getDotList());
            quickChoiceList.forEach(new MoveRefreshConsumer(2));
        }
    }
}
