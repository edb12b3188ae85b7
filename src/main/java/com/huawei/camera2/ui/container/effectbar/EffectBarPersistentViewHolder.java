/*
 * Hosts the current scroll bar of the effect bar and moves it in and out through an
 * AnimationController. showScrollBar adds a first bar with an optional margin-driven slide-in, or
 * swaps bars by sliding the old one out and the new one in; hideScrollBar removes the current bar
 * at once or after a margin-driven slide-out. mShownScrollbar and mShownScrollbarRank are the
 * shared state, updated on the first show, after a swap's slide-out ends, or when a hide
 * completes. Height changes seen in onMeasure toggle the bottom tips and smart-assistant views,
 * and layout changes schedule a Moveable refresh so other elements can reposition.
 */
package com.huawei.camera2.ui.container.effectbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltevik.sdk.R;
import com.huawei.camera2.ui.element.ConflictableRelativeLayout;
import com.huawei.camera2.ui.element.Moveable;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.menu.item.scrollbar.IScrollBar;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.MathUtil;

import java.util.List;

/**
 * effect bar.
 */
public class EffectBarPersistentViewHolder extends ConflictableRelativeLayout implements Moveable {

    private static final String TAG = EffectBarPersistentViewHolder.class.getSimpleName();
    /**
     * 120 dp on landscape products and 104 dp otherwise, converted to pixels once at class load;
     * it caps the measured height only on non-landscape products.
     */
    private static final int MAX_HEIGHT = AppUtil.dpToPixel(CustomConfigurationUtil
            .isLandScapeProduct() ? 120 : 104);
    private Handler handler = new Handler(Looper.getMainLooper());
    private AnimationController animationController = new AnimationController();
    /**
     * Last measured extent along the slide axis, width on landscape and height otherwise;
     * onMeasure compares against it to react only to changes.
     */
    protected int mCurrentHeight = 0;
    /**
     * Identifier this view passes with every setVisible call it makes on the tips and
     * smart-assistant views.
     */
    protected int mVisibleConflictId = 4;

    private View mShownScrollbar;
    /**
     * Rank of the current bar, -1 when none; rank 2 forces this holder's own top or left margin to
     * zero and makes getShownRect return null.
     */
    private int mShownScrollbarRank;
    /**
     * Blocks hideScrollBar from the hide animator's end until the posted cleanup has finished.
     */
    private boolean isDoValueAnimatorHideRunning = false;
    private Moveable.Refresher moveRefresher;

    public EffectBarPersistentViewHolder(Context context) {
        super(context);
    }

    public EffectBarPersistentViewHolder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    protected int getMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("IP_PARAMETER_IS_DEAD_BUT_OVERWRITTEN")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Non-landscape measuring uses an AT_MOST spec of getMaxHeight, so the holder never grows
        // past it; landscape passes the parent's spec through unchanged.
        super.onMeasure(widthMeasureSpec, CustomConfigurationUtil.isLandScapeProduct()
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(getMaxHeight(),
                MeasureSpec.AT_MOST));
        int tempHeight;
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            tempHeight = getMeasuredWidth();
        } else {
            tempHeight = getMeasuredHeight();
        }
        // Only changes trigger work: going from 0 to, say, 300 px hides the smart-assistant and
        // tips views, and dropping back to 0 shows the tips again; the smart assistant is shown
        // again only by the hide paths.
        if (mCurrentHeight != tempHeight) {
            mCurrentHeight = tempHeight;
            if (mCurrentHeight == 0) {
                // The context is cast to Activity, so this holder must be inflated in an Activity
                // to look up sibling views.
                View vg = ((Activity) getContext()).findViewById(R.id.tips_bottom_view);
                if (vg != null && vg instanceof VisibleConflictable) {
                    ((VisibleConflictable) vg).setVisible(true, mVisibleConflictId);
                }
            } else {
                View smartAssistantArea =
                        ((Activity) getContext()).findViewById(R.id.intelligence_scene);
                if (smartAssistantArea != null &&
                        smartAssistantArea instanceof VisibleConflictable) {
                    ((VisibleConflictable) smartAssistantArea)
                            .setVisible(false, mVisibleConflictId);
                }
                View vg = ((Activity) getContext())
                        .findViewById(R.id.tips_bottom_view);
                if (vg != null && vg instanceof VisibleConflictable) {
                    ((VisibleConflictable) vg).setVisible(false, mVisibleConflictId);
                }
            }
            refreshMoveable();
        }
        Log.d(TAG, "onMeasure: measure complete ");
    }

    @Override
    public void setVisible(boolean visible) {
        // Visibility is forwarded to the current bar so an IScrollBar can run its own show or hide
        // logic.
        super.setVisible(visible);
        if (mShownScrollbar != null && mShownScrollbar instanceof IScrollBar) {
            if (visible) {
                ((IScrollBar) mShownScrollbar).show();
            } else {
                ((IScrollBar) mShownScrollbar).hide();
            }
        }
    }

    /**
     * Show ScrollBar.
     * @param scrollBar the ScrollBar to use
     * @param isNeedAnimation need animation animation or not
     * @param rank the rank weight
     * @return if Show successfully
     */
    @SuppressLint("NewApi")
    public boolean showScrollBar(final View scrollBar, boolean isNeedAnimation, int rank) {
        Log.d(TAG, "showScrollBar: " + scrollBar);
        // Returns false while any hide runs, so callers learn the request was not honored.
        if (animationController.getIsTranslateAniHideRunning() ||
                animationController.getVauleAnimatorHide().isRunning()) {
            Log.d(TAG, "showScrollBar: hide animation is running");
            return false;
        }
        // While a show runs the request is treated as already satisfied and true is returned,
        // whichever bar is being shown.
        if (animationController.getIsTranslateAniShowRunning() ||
                animationController.getValueAnimatorShow().isRunning()) {
            Log.d(TAG, "showScrollBar: show animation is running");
            return true;
        }
        // A null bar or one already on screen takes the else branch, which hides the current bar
        // and returns false; calling this twice with the same visible bar therefore toggles it
        // off.
        if (scrollBar != null && !scrollBar.isShown()) {
            // addView throws IllegalStateException for a view that still has a parent, so it is
            // detached first.
            if (scrollBar.getParent() != null) {
                Log.d(TAG, "removeView" + scrollBar);
                ((ViewGroup) scrollBar.getParent()).removeView(scrollBar);
            }
            addView(scrollBar);
            if (scrollBar instanceof IScrollBar) {
                ((IScrollBar) scrollBar).show();
            }
            Log.d(TAG, "addView: " + scrollBar);
            // Swap path: the old bar slides out while the new one slides in, and mShownScrollbar
            // still points at the old bar until the slide-out's posted runnable replaces it.
            if (mShownScrollbar != null) {
                doTranslateAnimationHide(scrollBar, rank);
                animationController.doTranslateAnimationShow(scrollBar);
            } else {
                // First-bar path: state is set immediately, and the margin slide-in runs only when
                // requested and the bar is an IScrollBar.
                if (isNeedAnimation && scrollBar instanceof IScrollBar) {
                    doValueAnmatorShow(scrollBar);
                }
                mShownScrollbar = scrollBar;
                mShownScrollbarRank = rank;
            }
            return true;
        } else {
            hideScrollBar(true);
            return false;
        }
    }

    /**
     * The runnable captures the incoming bar and rank and, after the slide-out, hides and removes
     * whatever mShownScrollbar holds at that time before installing the new bar.
     */
    private void doTranslateAnimationHide(final View scrollBar, final int rank) {
        animationController.doTranslateAnimationHide(mShownScrollbar, new Runnable() {
            @Override
            public void run() {
                if (mShownScrollbar instanceof IScrollBar) {
                    ((IScrollBar) mShownScrollbar).hide();
                }
                removeView(mShownScrollbar);
                mShownScrollbar = scrollBar;
                mShownScrollbarRank = rank;
                Log.d(TAG, "run");
            }
        });
    }

    /**
     * Each frame writes the animated value, running from minus the option bar height to 0, into
     * the bar's margin on the slide axis and feeds the same value to changeTopMargin so the
     * holder's own margin follows.
     */
    private void doValueAnmatorShow(final View scrollBar) {
        animationController.doValueAnmatorShow(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams)
                        scrollBar.getLayoutParams();
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    marginLayoutParams.rightMargin = (int) animation.getAnimatedValue();
                    changeTopMargin(marginLayoutParams.rightMargin);
                } else {
                    marginLayoutParams.bottomMargin = (int) animation.getAnimatedValue();
                    changeTopMargin(marginLayoutParams.bottomMargin);
                }
                scrollBar.setLayoutParams(marginLayoutParams);
                scrollBar.requestLayout();
                refreshMoveable();
            }
        });
    }

    /**
     * For rank 2 the holder's top margin, or left margin on landscape, is forced to 0; otherwise
     * it changes only on 18:9 screens as offset minus (height plus value), clamped to [0, offset].
     * With height 120 and tab bar 80, offset is 40: value -120 gives 40, value 0 gives -80 clamped
     * to 0.
     */
    protected void changeTopMargin(final int topMarginValue) {
        if (mShownScrollbarRank == 2) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    ((MarginLayoutParams) layoutParams).leftMargin = 0;
                } else {
                    ((MarginLayoutParams) layoutParams).topMargin = 0;
                }
            }
            return;
        }
        boolean isScreenRatio18_9 = AppUtil.isResolutionRatioSupportRatio18_9();
        if (isScreenRatio18_9) {
            int optionImageViewHeight = AppUtil
                    .getDimensionPixelSize(R.dimen.option_image_scroll_bar_height);
            int tabBarHeight = AppUtil
                    .getDimensionPixelSize(R.dimen.activity_tab_bar_height);
            int offset = optionImageViewHeight - tabBarHeight;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                int topMargin = offset - (optionImageViewHeight + topMarginValue);
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    ((MarginLayoutParams) layoutParams).leftMargin =
                            MathUtil.clamp(topMargin, 0, offset);
                } else {
                    ((MarginLayoutParams) layoutParams).topMargin = MathUtil.clamp(topMargin, 0,
                            offset);
                }
            }
        }
    }

    /**
     * Hide ScrollBar.
     * @param isNeedAnimation need animation animation or not
     */
    @SuppressLint("NewApi")
    public void hideScrollBar(boolean isNeedAnimation) {
        Log.d(TAG, "hideScrollBar: isNeedAnimation=" + isNeedAnimation);
        if (isDoValueAnimatorHideRunning) {
            Log.d(TAG, "showScrollBar: isDoValueAnimatorHideRunning is running");
            return;
        }
        boolean showSmartAssistantAreaNow = false;
        if (mShownScrollbar != null) {
            // Animated hides slide an IScrollBar out and clear state at the end; any other view
            // stays attached and only the smart-assistant area is shown.
            if (isNeedAnimation) {
                if (mShownScrollbar instanceof IScrollBar) {
                    doValueAnmatorHide();
                } else {
                    showSmartAssistantAreaNow = true;
                }
            } else {
                // Immediate path: the bar is hidden, detached and state cleared in one step, then
                // others are told to reposition.
                if (mShownScrollbar instanceof IScrollBar) {
                    ((IScrollBar) mShownScrollbar).hide();
                }
                removeView(mShownScrollbar);
                mShownScrollbar = null;
                mShownScrollbarRank = -1;
                refreshMoveable();
                showSmartAssistantAreaNow = true;
            }
        }
        if (showSmartAssistantAreaNow) {
            showSmartAssistantArea();
        }
    }

    private void showSmartAssistantArea() {
        View smartAssistantArea =
                ((Activity) getContext()).findViewById(R.id.intelligence_scene);
        if (smartAssistantArea != null &&
                smartAssistantArea instanceof VisibleConflictable) {
            ((VisibleConflictable) smartAssistantArea)
                    .setVisible(true, mVisibleConflictId);
        }
    }

    private void doValueAnmatorHide() {
        animationController.doValueAnmatorHide(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isDoValueAnimatorHideRunning = true;
                // Cleanup is posted to the main looper; the margin is reset to 0 dp before removal
                // so a later show starts from the resting layout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mShownScrollbar != null) {
                            ((IScrollBar) mShownScrollbar).hide();
                            animationController.resetScrollBarLayout(mShownScrollbar, 0);
                            Log.d(TAG, "removeView valueAnimatorHide: " +
                                    String.valueOf(mShownScrollbar));
                            removeView(mShownScrollbar);
                        }
                        mShownScrollbar = null;
                        mShownScrollbarRank = -1;
                        refreshMoveable();
                        showSmartAssistantArea();
                        isDoValueAnimatorHideRunning = false;
                    }
                });
            }
        }, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The null check keeps late frames harmless if the bar has already been cleared.
                if (mShownScrollbar != null) {
                    RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout
                            .LayoutParams) mShownScrollbar.getLayoutParams();
                    if (CustomConfigurationUtil.isLandScapeProduct()) {
                        marginLayoutParams.rightMargin = (int) animation.getAnimatedValue();
                        changeTopMargin(marginLayoutParams.rightMargin);
                    } else {
                        marginLayoutParams.bottomMargin = (int) animation.getAnimatedValue();
                        changeTopMargin(marginLayoutParams.bottomMargin);
                    }
                    mShownScrollbar.setLayoutParams(marginLayoutParams);
                    mShownScrollbar.requestLayout();
                    refreshMoveable();
                }
            }
        });
    }

    @Override
    public int getPriority() {
        return 3;
    }

    /**
     * Posted to this view's queue so the refresh runs as a later message, after the current
     * measure or frame update; nothing happens until setRefresher has been called.
     */
    private void refreshMoveable() {
        post(new Runnable() {
            @Override
            public void run() {
                if (moveRefresher != null) {
                    moveRefresher.refresh();
                }
            }
        });
    }

    @Override
    public void setRefresher(Moveable.Refresher refresher) {
        moveRefresher = refresher;
    }

    @Override
    public int getMovePriority() {
        return 1;
    }

    @Override
    public void moveBasedOn(List<Rect> list) {
        //not used now
    }

    @Override
    public Rect getShownRect() {
        // While a non-rank-2 bar is shown, the holder's window rect is reported so other Moveable
        // elements can avoid it; otherwise null.
        if (mShownScrollbar != null) {
            if (mShownScrollbarRank == 2) {
                return null;
            }
            return UIUtil.getLocationInWindow(this);
        }
        return null;
    }

    @Override
    public boolean shouldMoveOthers() {
        return true;
    }
}
