/*
 * Static helpers that build and start ValueAnimators for the smart-capture UI. They fade or slide
 * views in, shrink and fade the tip, collapse a view and rebuild its icon row, and show or hide
 * the scroll bar. Each helper stores its animator in a static field so cancelAnimations and the
 * getters can reach it. Scroll bar animations run through the shared ScrollBarAnimationController,
 * and the final hide step goes through a main-looper handler.
 */
package norrato;

import com.huawei.camera.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.anim.AnimationInterpolator;

import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.function.smartcapturescene.NorraToTip;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;
import com.huawei.camera2.utils.AppUtil;

import java.util.List;

public final class NorraToAnimator
{
    /**
     * Each field holds the latest animator of its kind. The helpers reassign these fields without
     * cancelling the previous instance, so only the most recent one is reachable.
     */
    private static ValueAnimator showAnimator;
    private static ValueAnimator alphaAnimator;
    private static ValueAnimator slideAnimator;
    private static ValueAnimator layoutAlphaAnimator;
    /**
     * Package-visible so ScrollBarHideRunnable can use the same controller to reset the bar's
     * margin.
     */
    static ScrollBarAnimationController animationController = new ScrollBarAnimationController();
    /**
     * Bound to the main looper, so the hide step posted from the scroll bar's animation end runs
     * on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static ValueAnimator heightAnimator;
    private static ValueAnimator tipAlphaAnimator;
    private static ValueAnimator widthAnimator;

    /**
     * Fades the view in over 200 ms after a 50 ms delay. At the same time, with no delay, it grows
     * the view's height, width and start margin from 0 to 25 dp over 300 ms through
     * UserGuideFlipUpdater mode 0. That growth applies only under LinearLayout params.
     */
    static void slideInView(View view)
    {
        if (view == null) {
            return;
        }
        fadeInView(view, 200, true, 50L);
        slideAnimator = ValueAnimator.ofInt(new int[] { 0, AppUtil.dpToPixel(25) });
        slideAnimator.addUpdateListener(new UserGuideFlipUpdater(view, 0));
        slideAnimator.setDuration(300L).start();
    }

    @SuppressLint({"NewApi"})
    static void cancelAnimations()
    {
        if (layoutAlphaAnimator != null) {
            layoutAlphaAnimator.cancel();
        }
        if (widthAnimator != null) {
            widthAnimator.cancel();
        }
        if (tipAlphaAnimator != null) {
            tipAlphaAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
    }

    @SuppressLint("NewApi")
    static void fadeInView(View view, int duration, boolean useDelay, long startDelay) {
        if (view == null)
            return;
        view.setVisibility(View.VISIBLE);
        showAnimator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
        if (useDelay) {
            showAnimator.setStartDelay(startDelay);
        }
        showAnimator.setDuration(duration).start();
        showAnimator.setInterpolator(new AnimationInterpolator());
        // ProgressFlipAlphaUpdater mode 0 writes each Float frame into the view's alpha.
        showAnimator.addUpdateListener(new ProgressFlipAlphaUpdater(view, 0));
    }


    /**
     * Runs up to three 300 ms animations at once. The layout's width shrinks from its current
     * value to 0, the layout fades from alpha 1 to 0, and the tip's background alpha drops from
     * 255 to 0. A null layout or tip skips its own parts.
     */
    static void hideTip(LinearLayout layout, NorraToTip tip) {
        int height;
        if (layout != null) {
            layout.clearAnimation();
            widthAnimator =
                    ValueAnimator.ofInt(new int[] { layout.getWidth(), 0 });
            // The height is read once, before the animation, so every width frame reapplies this
            // same height.
            height = layout.getHeight();
            widthAnimator.setDuration(300L).start();
            widthAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.tip_hide_interpolator));

            widthAnimator.addUpdateListener(new ViewWidthUpdater(layout, height));
            widthAnimator.addListener(new AnimatorEndListener());
        }
        if (layout != null) {
            layoutAlphaAnimator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });
            layoutAlphaAnimator.setDuration(300).start();
            layoutAlphaAnimator.setInterpolator(new AnimationInterpolator());
            layoutAlphaAnimator.addUpdateListener(new RecordingBarUpdater(layout, 0));
        }
        if (tip != null) {
            tip.clearAnimation();
            // The integer range 255 to 0 matches Drawable alpha, which TipFadeUpdater mode 0
            // applies to the tip's background.
            tipAlphaAnimator = ValueAnimator.ofInt(new int[] { 255, 0 });
            tipAlphaAnimator.setDuration(300).start();
            tipAlphaAnimator.setInterpolator(new AnimationInterpolator());
            tipAlphaAnimator.addUpdateListener(new TipFadeUpdater(tip, 0));
        }
    }

    @SuppressLint({"NewApi"})
    static void hideScrollBar(final OptionImageScrollBar scrollBar, final ScrollBarMover scrollBarMover)
    {
        if ((scrollBar == null) || (scrollBarMover == null)) {
            return;
        }
        animationController.doValueAnimatorHide(new AnimatorListenerAdapter()
        {
            @Override
            public final void onAnimationEnd(Animator animator)
            {
                super.onAnimationEnd(animator);
                // Posting moves the hide and the margin reset out of the end callback and onto a
                // later main-loop turn.
                handler.post(new ScrollBarHideRunnable(scrollBar, 0));
            }
        }, new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public final void onAnimationUpdate(@NonNull ValueAnimator animator)
            {
                View view = scrollBar;
                if ((view != null) && ((view.getLayoutParams() instanceof RelativeLayout.LayoutParams)))
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    params.bottomMargin = ((Integer)animator.getAnimatedValue()).intValue();
                    view.setLayoutParams(params);
                    view.requestLayout();
                    // Queues a refresh on the mover after each margin change, so it follows the
                    // bar's new position.
                    scrollBarMover.postRefresh();
                }
            }
        });
    }

    @SuppressLint({"NewApi"})
    static void showScrollBar(OptionImageScrollBar scrollBar, ScrollBarMover mover)
    {
        if ((scrollBar == null) || (mover == null)) {
            return;
        }
        scrollBar.show();
        animationController.doValueAnimatorShow(new ScrollBarMarginUpdater(scrollBar, mover));
    }

    /**
     * Returns the latest fade-out animator from collapseView, or null if none has been created.
     */
    static ValueAnimator getAlphaAnimator()
    {
        return alphaAnimator;
    }

    /**
     * Returns the latest fade-in animator from fadeInView or slideInView, or null.
     */
    static ValueAnimator getShowAnimator()
    {
        return showAnimator;
    }

    static ScrollBarAnimationController getAnimationController()
    {
        return animationController;
    }

    /**
     * Fades the view from 1 to 0 over 200 ms. Meanwhile its height, width and start margin shrink
     * from its current height to 0 over 300 ms. ViewCollapseUpdateListener clears the layout and
     * re-adds icons for items on frames whose value is 0.
     */
    static void collapseView(View view, LinearLayout layout, List items)
    {
        if (view == null) {
            return;
        }
        int height = view.getHeight();
        alphaAnimator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });
        alphaAnimator.setDuration(200).start();
        alphaAnimator.setInterpolator(new AnimationInterpolator());
        alphaAnimator.addUpdateListener(new ItemDragAlphaUpdater(view, 0));
        alphaAnimator.addListener(new HideOnEndListener(view));
        heightAnimator = ValueAnimator.ofInt(new int[] { height, 0 });
        heightAnimator.addUpdateListener(new ViewCollapseUpdateListener(view, layout, items));
        heightAnimator.setDuration(300L).start();
    }
}
