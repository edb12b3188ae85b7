/*
 * Holds the scroll-bar and treasure-box animations that subclasses share. The constructor builds
 * four reusable ValueAnimators, and the show and hide methods replace their listeners and start
 * them. View alpha fades record their progress in the isAlphaAniShowRunning and
 * isAlphaAniHideRunning flags, which callers read through getters. The box second-level show and
 * box first-level hide paths hand their start and end steps to small dispatch Runnables and
 * Consumers, which call back into the static invoke methods here. The end callback of a hide fade
 * is posted to animatorHandler, which runs on the main looper.
 */
package com.huawei.camera2.ui.container.effectbar;

import audiofeedback.ContextActionRunnable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;

import androidx.activity.HideImageViewEndAction;
import androidx.annotation.NonNull;

import com.huawei.camera.controller.ActionConsumer;
import com.huawei.camera.controller.WatermarkDispatchRunnable;
import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAnimator;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter.ItemViewHolder;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.TreasureBoxUtil;

import interpolator.CurveInterpolator;

import java.util.Collection;
import java.util.List;

public abstract class AnimationControllerBase {
    /**
     * Hide and show durations in milliseconds, equal to the literal 100 and 200 passed to
     * setDuration below.
     */
    protected static final int DURATION_HIDE = 100;
    protected static final int DURATION_SHOW = 200;
    protected static final long HOLDER_APPEAR = 500;
    protected static final long HOLDER_DISAPPEAR = 250;
    private static final String TAG = "AnimationControllerBase";
    protected static final int ZERO = 0;
    protected AlphaAnimation alphaAnimationHide;
    protected AlphaAnimation alphaAnimationShow;
    /**
     * Bound to the main looper, so callbacks posted from doAlphaAnimationHide run on the UI
     * thread.
     */
    protected Handler animatorHandler = new Handler(Looper.getMainLooper());
    protected ValueAnimator hideScrollBarAnimator;
    protected ValueAnimator hideValueAnimator;
    /**
     * Each flag is true only while its alpha fade runs: it is set in a start callback, cleared on
     * end or cancel, and read through getIsAlphaAniShowRunning and getIsAlphaAniHideRunning.
     */
    protected boolean isAlphaAniHideRunning = false;
    protected boolean isAlphaAniShowRunning = false;
    /**
     * Slide distance in pixels, read once per instance; the two slide animators run between minus
     * this value and 0.
     */
    protected int optionImageViewHeight = AppUtil.getDimensionPixelSize(R.dimen.textVariableSize_24);
    protected ValueAnimator showScrollBarAnimator;
    protected ValueAnimator showValueAnimator;
    /**
     * Passed to TreasureBoxAnimator.animateViewAlpha, so a cancelled second-level show clears the
     * show flag that onBoxSecondAnimationStart set.
     */
    private AnimCancelCallback animCancelCallback = new AnimCancelCallback() {
        @Override
        public void onAnimCancelCallback() {
            AnimationControllerBase.this.isAlphaAniShowRunning = false;
        }
    };

    public abstract class AnimCancelCallback {
        public abstract void onAnimCancelCallback();
    }

    public abstract void resetScrollBarLayout(View view, int value);

    public AnimationControllerBase() {
        // Slide in: if optionImageViewHeight is 72 px, the int value runs from -72 to 0 over 200
        // ms, and the hide animator below runs from 0 to -72 in 100 ms.
        this.showValueAnimator = ValueAnimator.ofInt(-this.optionImageViewHeight, 0);
        this.showValueAnimator.setDuration(200);
        this.showValueAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
        this.hideValueAnimator = ValueAnimator.ofInt(0, -this.optionImageViewHeight);
        this.hideValueAnimator.setDuration(100);
        this.hideValueAnimator.setInterpolator(new CurveInterpolator());
        // The scroll-bar animators produce a 0-to-1 fraction and its reverse, and the caller's
        // update listener decides how to apply it.
        this.showScrollBarAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.showScrollBarAnimator.setDuration(200);
        this.showScrollBarAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        this.hideScrollBarAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.hideScrollBarAnimator.setDuration(100);
        this.hideScrollBarAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
    }

    @SuppressLint({"NewApi"})
    public void showScrollBarAnimator(@NonNull ValueAnimator.AnimatorUpdateListener updateListener) {
        // Earlier update listeners are removed, so only the caller's listener receives values from
        // this run.
        this.showScrollBarAnimator.removeAllUpdateListeners();
        this.showScrollBarAnimator.addUpdateListener(updateListener);
        this.showScrollBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
                // While it runs, the animator is registered in TreasureBoxUtil's list; it is
                // removed on both end and cancel, so finished animators do not stay listed.
                TreasureBoxUtil.getInstance().addListAnimatorSet(AnimationControllerBase.this.showScrollBarAnimator);
            }

            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                TreasureBoxUtil.getInstance().removeSetFromList(AnimationControllerBase.this.showScrollBarAnimator);
            }

            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
                TreasureBoxUtil.getInstance().removeSetFromList(AnimationControllerBase.this.showScrollBarAnimator);
            }
        });
        this.showScrollBarAnimator.start();
    }

    @SuppressLint({"NewApi"})
    public void hideScrollBarAnimator(@NonNull AnimatorListenerAdapter listener, @NonNull ValueAnimator.AnimatorUpdateListener updateListener) {
        // removeAllListeners drops the listener from an earlier hide, and the caller's listener is
        // attached only after start() has been called.
        this.hideScrollBarAnimator.removeAllUpdateListeners();
        this.hideScrollBarAnimator.removeAllListeners();
        this.hideScrollBarAnimator.addUpdateListener(updateListener);
        this.hideScrollBarAnimator.start();
        this.hideScrollBarAnimator.addListener(listener);
    }

    @SuppressLint({"NewApi"})
    public void doValueAnimatorShow(@NonNull ValueAnimator.AnimatorUpdateListener updateListener) {
        // Only update listeners are cleared, because the show slide never adds a lifecycle
        // listener.
        this.showValueAnimator.removeAllUpdateListeners();
        this.showValueAnimator.addUpdateListener(updateListener);
        this.showValueAnimator.start();
    }

    @SuppressLint({"NewApi"})
    public void doValueAnimatorHide(@NonNull AnimatorListenerAdapter listener, ValueAnimator.AnimatorUpdateListener updateListener) {
        // Same order as hideScrollBarAnimator: listeners from an earlier slide-hide are dropped
        // before the new ones are added.
        this.hideValueAnimator.removeAllUpdateListeners();
        this.hideValueAnimator.removeAllListeners();
        this.hideValueAnimator.addUpdateListener(updateListener);
        this.hideValueAnimator.start();
        this.hideValueAnimator.addListener(listener);
    }

    public void doAlphaAnimationShow(View scrollBar) {
        // A null view is logged as an error and no animation starts; doAlphaAnimationHide returns
        // silently in the same case.
        if (scrollBar == null) {
            Log.error(TAG, "scrollBar is null");
            return;
        }
        // animate() returns the view's single ViewPropertyAnimator, and each setter returns that
        // same object, so animator, alphaBy and alpha are one animator. The later alpha(1.0f)
        // replaces the pending alphaBy(0.0f), so the view fades from its current alpha to 1.
        ViewPropertyAnimator animator = scrollBar.animate();
        ViewPropertyAnimator alphaBy = animator.alphaBy(0.0f);
        ViewPropertyAnimator alpha = alphaBy.alpha(1.0f);
        alphaBy.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        alphaBy.setDuration(200);
        // setListener replaces any listener already set on this view's animator, including one set
        // by doAlphaAnimationHide on the same view.
        alphaBy.setListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
                AnimationControllerBase.this.isAlphaAniShowRunning = true;
            }

            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
                AnimationControllerBase.this.isAlphaAniShowRunning = false;
            }

            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                AnimationControllerBase.this.isAlphaAniShowRunning = false;
            }
        });
        // The update listener only logs each animated value.
        alphaBy.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Log.debug(AnimationControllerBase.TAG, "doAlphaAnimationShow " + animation.getAnimatedValue());
            }
        });
        alpha.start();
    }

    public void doAlphaAnimationHide(View scrollBar, Runnable animationEnd) {
        if (scrollBar == null) {
            return;
        }
        ViewPropertyAnimator animator = scrollBar.animate();
        // Same single animator as in doAlphaAnimationShow; alpha(0.0f) replaces alphaBy(1.0f), so
        // the view fades from its current alpha to 0 in 100 ms.
        ViewPropertyAnimator alphaBy = animator.alphaBy(1.0f);
        ViewPropertyAnimator alpha = alphaBy.alpha(0.0f);
        alphaBy.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        alphaBy.setDuration(100);
        alphaBy.setListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationStart(Animator animation) {
                AnimationControllerBase.this.isAlphaAniHideRunning = true;
            }

            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationCancel(Animator animation) {
                AnimationControllerBase.this.isAlphaAniHideRunning = false;
            }

            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // animationEnd is posted to the main looper instead of being run inside this
                // callback, so it runs after the callback returns. By then the line after the post
                // has already set the hide flag to false.
                AnimationControllerBase.this.animatorHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // animationEnd may be null, in which case the posted task only clears the
                        // flag.
                        Runnable runnable = animationEnd;
                        if (runnable != null) {
                            runnable.run();
                        }
                        AnimationControllerBase.this.isAlphaAniHideRunning = false;
                    }
                });
                AnimationControllerBase.this.isAlphaAniHideRunning = false;
            }
        });
        alphaBy.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Log.debug(AnimationControllerBase.TAG, "doAlphaAnimationShow " + animation.getAnimatedValue());
            }
        });
        alpha.start();
    }

    public void showBoxSecondScrollBarAnimator(View boxScrollBar, View boxCenterMenu) {
        // Both views are required, because the start step makes one visible and sets the other's
        // alpha.
        if (boxScrollBar == null || boxCenterMenu == null) {
            Log.debug(TAG, "showBoxSecondScrollBarAnimator can not do animation because lack elements");
            return;
        }
        new TreasureBoxAnimator();
        // The back-arrow animation runs only when the bar is a ViewGroup, while the alpha
        // animation runs for any View.
        if (boxScrollBar instanceof ViewGroup) {
            TreasureBoxAnimator.startBackArrowAnim((ViewGroup) boxScrollBar, true);
        }
        new TreasureBoxAnimator();
        // The start Runnable reaches onBoxSecondAnimationStart through AnimatorRunnable classId 0
        // and raises the show flag; animCancelCallback lowers the flag again if the animation is
        // cancelled.
        TreasureBoxAnimator.animateViewAlpha(boxScrollBar, new AnimatorRunnable(this, boxScrollBar, boxCenterMenu), new HideImageViewEndAction(this, 13), this.animCancelCallback);
    }

    public void hideBoxFirstScrollBarAnimator(Context context, View boxContainer, List<ItemViewHolder> holderList, FeatureId featureId) {
        // A null container or holder list only logs a message and changes no view.
        if (boxContainer == null || holderList == null) {
            Log.debug(TAG, "the hideBoxFirstScrollBarAnimator can not start animation because lack elements");
        } else if (!TreasureBoxUtil.isBoxPanelOpened(context)) {
            boxContainer.setVisibility(View.GONE);
        } else {
            new TreasureBoxAnimator();
            if (TreasureBoxUtil.isBoxPanelOpened(context)) {
                // The boolean argument is false only for FILTER_EFFECT_TOGGLE. Each returned item,
                // if any, gets the ActionConsumer action before the fade starts.
                Collection filteredItems = TreasureBoxAnimator.filterItemsByFeature(holderList, featureId != FeatureId.FILTER_EFFECT_TOGGLE, featureId);
                if (filteredItems != null) {
                    filteredItems.stream().forEach(new ActionConsumer(2));
                }
            }
            // The container's alpha animates to 1.0 over 250 ms, the value of HOLDER_DISAPPEAR.
            // The start and end steps come from dispatch Runnables that hold the context, the
            // container and the holder list.
            boxContainer.animate().alpha(1.0f).setDuration(250).withStartAction(new ContextActionRunnable(context, 1)).withEndAction(new WatermarkDispatchRunnable(4, context, boxContainer, holderList)).start();
        }
    }

    /**
     * The getters return the live animators built in the constructor, so callers can check or
     * cancel them; getVauleAnimatorHide returns the slide-hide animator.
     */
    public Animator getValueAnimatorShow() {
        return this.showValueAnimator;
    }

    public Animator getVauleAnimatorHide() {
        return this.hideValueAnimator;
    }

    public Animator getShowScrollBarAnimator() {
        return this.showScrollBarAnimator;
    }

    public Animator getHideScrollBarAnimator() {
        return this.hideScrollBarAnimator;
    }

    public boolean getIsAlphaAniShowRunning() {
        return this.isAlphaAniShowRunning;
    }

    public boolean getIsAlphaAniHideRunning() {
        return this.isAlphaAniHideRunning;
    }

    // Entry points used by the dispatch classes that run the animation callbacks.
    public static void invokeStartValueAnimator(ValueAnimator animator) {
        startValueAnimator(animator);
    }

    public static void invokeResetAlphaShowRunning(AnimationControllerBase controller) {
        controller.resetAlphaShowRunning();
    }

    public static void invokeResetItemAlpha(ItemViewHolder viewHolder) {
        resetItemAlpha(viewHolder);
    }

    public static void invokeOnBoxSecondAnimationStart(AnimationControllerBase controller, View boxScrollBar, View boxCenterMenu) {
        controller.onBoxSecondAnimationStart(boxScrollBar, boxCenterMenu);
    }

    public static void invokeDisableFirstMovable(Context context) {
        disableFirstMovable(context);
    }

    public static void invokeEndBoxFirstScrollBarAnimation(Context context, View container, List holderList) {
        endBoxFirstScrollBarAnimation(context, container, holderList);
    }

    public static void startValueAnimator(ValueAnimator animator) {
        animator.start();
    }

    /**
     * Restores a holder's item view to full opacity; endBoxFirstScrollBarAnimation calls it for
     * each holder through ScrollBarConsumer classId 0.
     */
    private static void resetItemAlpha(ItemViewHolder viewHolder) {
        viewHolder.itemView.setAlpha(1.0f);
    }

    private void onBoxSecondAnimationStart(View boxScrollBar, View boxCenterMenu) {
        // The second-level bar is shown before its alpha animation starts.
        boxScrollBar.setVisibility(View.VISIBLE);
        // The center menu becomes fully opaque and the show flag is raised in the same step; only
        // animCancelCallback or resetAlphaShowRunning clears the flag afterwards.
        boxCenterMenu.setAlpha(1.0f);
        this.isAlphaAniShowRunning = true;
    }

    /**
     * Clears the box first-level movable flag, which endBoxFirstScrollBarAnimation sets back to
     * true.
     */
    private static void disableFirstMovable(Context context) {
        TreasureBoxUtil.setFirstMovable(false, context);
    }

    /**
     * Clears the show flag; other classes reach it through invokeResetAlphaShowRunning.
     */
    private void resetAlphaShowRunning() {
        this.isAlphaAniShowRunning = false;
    }

    public static void endBoxFirstScrollBarAnimation(Context context, View container, List holderList) {
        // Restores the movable flag first, then hides the container and returns every holder's
        // view to alpha 1. The container must be non-null, while a null holderList only skips the
        // alpha reset.
        TreasureBoxUtil.setFirstMovable(true, context);
        container.setVisibility(View.GONE);
        if (holderList != null) {
            holderList.stream().forEach(new ScrollBarConsumer(0));
        }
    }
}
