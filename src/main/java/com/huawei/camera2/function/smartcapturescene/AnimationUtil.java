/*
 * Static helpers that animate the smart-capture scroll bar and its icons with value animators.
 * Each kind of animation keeps its latest animator in its own static field, which a new call
 * overwrites, and cancelAnim cancels whatever each field holds. Fades drive view alpha, and
 * doAnimation collapses a view's width while fading it and its background. The show and hide
 * helpers hand frame and end listeners to one shared AnimationController that moves the bar by its
 * bottom margin. Icon helpers grow or shrink an icon's size and start margin in step, and removal
 * rebuilds the icon row once the shrink reaches zero.
 */
package com.huawei.camera2.function.smartcapturescene;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;
import com.huawei.camera2.utils.AppUtil;

import java.util.List;

/**
 * class for creating animation
 *
 */
public class AnimationUtil {
    /**
     * AnimatorUpdateListener from 255 to 0
     */
    public static final int FROM_INT = 255;
    /**
     * AnimatorUpdateListener to 0
     */
    public static final int TO_INT   = 0;
    /**
     * animation duration
     */
    public static final int DURATION = 300;
    /**
     * Fade length in ms for icon add and remove, shorter than the 300 ms size change.
     */
    private static final int DURATION_200 = 200;
    /**
     * Start delay in ms before an added icon fades in.
     */
    private static final int DELAYTIME_50 = 50;
    /**
     * Final icon width, height and start margin, in dp.
     */
    private static final int ICON_SIZE = 25;

    // fade in if TO is 255. Fade out if TO is 0
    private static ValueAnimator backgroundValueAnimator;
    /**
     * Each field below holds only the most recent animator of its kind; starting another replaces
     * the reference without cancelling the earlier one.
     */
    private static ValueAnimator animator;
    private static ValueAnimator alphaAnimation;
    private static ValueAnimator alphaHideAnimation;
    private static ValueAnimator alphaShowAnimation;
    private static ValueAnimator valueAnimatorAddIcon;
    private static ValueAnimator valueAnimatorRemoveIcon;

    // animation's controller for IntelligenceScrollBarExtension
    private static AnimationController animationController = new AnimationController();
    /**
     * Main-looper handler that runs the post-hide work on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private AnimationUtil() {
    }

    /**
     * add icon animation
     *
     * @param icon need animation view
     */
    static void addIconAnimation(View icon) {
        if (icon ==  null) {
            return;
        }
        // The fade waits 50 ms and lasts 200 ms, ending at 250 ms, before the 300 ms size change
        // finishes.
        doAlphaShowAnimation(icon, DURATION_200, true, DELAYTIME_50);
        // Size grows from 0 to 25 dp in pixels; each frame sets width, height and start margin to
        // the same value, so the icon grows while moving away from its previous sibling.
        valueAnimatorAddIcon = ValueAnimator.ofInt(0, AppUtil.dpToPixel(ICON_SIZE));
        valueAnimatorAddIcon.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                LinearLayout.LayoutParams linearLayoutParams = null;
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                }
                // An icon outside a LinearLayout keeps its size and gets only the fade.
                if (linearLayoutParams == null) {
                    return;
                }
                linearLayoutParams.height = currentValue;
                linearLayoutParams.width = currentValue;
                linearLayoutParams.setMarginStart(currentValue);
                icon.setLayoutParams(linearLayoutParams);
            }
        });

        valueAnimatorAddIcon.setDuration(DURATION).start();
    }

    /**
     * cancel all animation
     */
    @SuppressLint("NewApi")
    static void cancelAnim() {
        // Only the animators in the static fields are cancelled. Cancelling still fires
        // onAnimationEnd, so a hide started with goneWhenEnd sets the view to GONE, while an icon
        // shrink stopped early never reaches 0 and skips the icon rebuild.
        if (alphaAnimation != null) {
            alphaAnimation.cancel();
        }
        if (animator != null) {
            animator.cancel();
        }

        if (backgroundValueAnimator != null) {
            backgroundValueAnimator.cancel();
        }
        if (alphaHideAnimation != null) {
            alphaHideAnimation.cancel();
        }
        if (alphaShowAnimation != null) {
            alphaShowAnimation.cancel();
        }
        if (valueAnimatorAddIcon != null) {
            valueAnimatorAddIcon.cancel();
        }
        if (valueAnimatorRemoveIcon != null) {
            valueAnimatorRemoveIcon.cancel();
        }
    }

    @SuppressLint("NewApi")
    private static void doAlphaAnimation(final View view, int duration) {
        if (view == null) {
            return;
        }
        // Fades from opaque to transparent without changing visibility; unlike
        // doAlphaHideAnimation it has no end listener.
        alphaAnimation = ValueAnimator.ofFloat(1f, 0f);
        alphaAnimation.setDuration(duration).start();
        alphaAnimation.setInterpolator(new FastOutSlowInInterpolator());
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                Object currentValue = valueAnimator.getAnimatedValue();
                if (currentValue instanceof Float) {
                    view.setAlpha((float) currentValue);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    static void doAlphaHideAnimation(final View view, int duration, final boolean goneWhenEnd) {
        if (view == null) {
            return;
        }
        // Same 1-to-0 fade as doAlphaAnimation but kept in its own field, which
        // getAlphaHideAnimation returns.
        alphaHideAnimation = ValueAnimator.ofFloat(1F, 0F);
        alphaHideAnimation.setDuration(duration).start();
        alphaHideAnimation.setInterpolator(new FastOutSlowInInterpolator());
        alphaHideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                Object currentValue = valueAnimator.getAnimatedValue();
                if (currentValue instanceof Float) {
                    view.setAlpha((float) currentValue);
                }
            }
        });
        alphaHideAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd also runs after cancel(), so the view can become GONE at whatever
                // alpha it had reached.
                if (goneWhenEnd) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    static void doAlphaShowAnimation(final View view, int duration,
                                     final boolean delay, final long delayTime) {
        if (view == null) {
            return;
        }
        // Made visible before the fade starts, so during any start delay the view already shows at
        // the alpha it had before.
        view.setVisibility(View.VISIBLE);
        alphaShowAnimation = ValueAnimator.ofFloat(0F, 1f);
        // The delay applies only when delay is true; delayTime is otherwise ignored.
        if (delay) {
            alphaShowAnimation.setStartDelay(delayTime);
        }
        alphaShowAnimation.setDuration(duration).start();
        alphaShowAnimation.setInterpolator(new FastOutSlowInInterpolator());
        alphaShowAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                 @Override
                                                 public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                                                     //View is initiate with 0, animate to 1
                                                     Object value = animation.getAnimatedValue();
                                                     if (value instanceof Float) {
                                                         view.setAlpha((float) value);
                                                     }
                                                 }
                                             }
        );
    }

    /**
     * start animation
     *
     * @param view       main view to maintain width animation
     * @param background background view to maintain background animation
     * @param mode       animation duration
     */
    static void doAnimation(View view, View background, int mode) {
        // mode is used only as the duration of the two fades; the width collapse always runs for
        // DURATION, 300 ms.
        doWidthAnimator(view);
        doAlphaAnimation(view, mode);
        doBackgroundAnim(background, mode);
    }

    @SuppressLint("NewApi")
    private static void doBackgroundAnim(final View view, int duration) {
        if (view == null) {
            return;
        }
        // clearAnimation stops any view Animation on the same view before the value animator takes
        // over.
        view.clearAnimation();
        // Runs 255 down to 0, the full Drawable alpha range, so the background ends fully
        // transparent; the view needs a background drawable because each frame sets alpha on
        // getBackground().
        backgroundValueAnimator = ValueAnimator.ofInt(FROM_INT, TO_INT);
        backgroundValueAnimator.setDuration(duration).start();
        backgroundValueAnimator.setInterpolator(
                new FastOutSlowInInterpolator());
        backgroundValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Object currentValue = animation.getAnimatedValue();
                if (currentValue instanceof Integer) {
                    view.getBackground().setAlpha((int) currentValue);
                }
            }
        });

    }

    /**
     * view(intelligence) move down and attach to the bottom when hiding
     *
     * @param view  animation view
     * @param mHide holder
     */
    @SuppressLint("NewApi")
    static void doValueAnmatorHide(final OptionImageScrollBar view, final IntelligenceScrollBarHolder mHide) {
        if (view == null || mHide == null) {
            return;
        }
        // Frames and timing come from the shared controller; this method only supplies the
        // per-frame and end behaviour.
        animationController.doValueAnimatorHide(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        // The end work is posted to the main handler, where
                                                        // the bar is hidden and its bottom margin put back
                                                        // to 0 through resetScrollBarLayout.
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (view != null) {
                                                                    view.hide();
                                                                    animationController.resetScrollBarLayout(view, 0);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                                                        if (view == null || !(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                                                            return;
                                                        }
                                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                                        // Animated values are used as pixels directly, with
                                                        // no dp conversion, and the holder is asked to
                                                        // refresh after each frame.
                                                        layoutParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                                                        view.setLayoutParams(layoutParams);
                                                        view.requestLayout();
                                                        mHide.refresh();
                                                    }
                                                });
    }

    /**
     * view(intelligence) move up and show over preview when showing
     *
     * @param view  animation view
     * @param mShow holder
     */
    @SuppressLint("NewApi")
    static void doValueAnmatorShow(final OptionImageScrollBar view, final IntelligenceScrollBarHolder mShow) {
        if (view == null || mShow == null) {
            return;
        }
        // Shown before the animation starts so the rise of its bottom margin is visible; there is
        // no end listener here.
        view.show();
        animationController.doValueAnimatorShow(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                                                        ViewGroup.LayoutParams layoutParams1 = view.getLayoutParams();
                                                        RelativeLayout.LayoutParams layoutParams = null;
                                                        if (layoutParams1 instanceof RelativeLayout.LayoutParams) {
                                                            layoutParams = (RelativeLayout.LayoutParams) layoutParams1;
                                                        }
                                                        // Frames are skipped when the bar's params are not
                                                        // RelativeLayout params.
                                                        if (layoutParams == null) {
                                                            return;
                                                        }
                                                        layoutParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                                                        view.setLayoutParams(layoutParams);
                                                        view.requestLayout();
                                                        mShow.refresh();
                                                    }
                                                }
        );
    }

    @SuppressLint("NewApi")
    private static void doWidthAnimator(final View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        // Collapses from the current laid-out width to 0 over DURATION; a view not yet laid out
        // has width 0 and stays as it is.
        animator = ValueAnimator.ofInt(
                view.getWidth(), TO_INT);
        // Height is read once before the animation and written on each frame, so it stays fixed
        // while the width shrinks.
        final int height = view.getHeight();
        animator.setDuration(DURATION).start();
        //set interpolator as cubic_bezier_interpolator_type_20_80
        animator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.cubic_bezier_interpolator_type_20_80));

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams layoutParams1 = view
                        .getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = null;
                if (layoutParams1 instanceof RelativeLayout.LayoutParams) {
                    layoutParams = (RelativeLayout.LayoutParams) layoutParams1;
                }
                if (layoutParams == null) {
                    return;
                }
                layoutParams.width = (Integer) valueAnimator.getAnimatedValue();
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
                view.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * get hide animator
     *
     * @return hide animator
     */
    static ValueAnimator getAlphaHideAnimation() {
        // Null until doAlphaHideAnimation has run once; otherwise the most recent fade-out,
        // possibly already finished.
        return alphaHideAnimation;
    }

    /**
     * get show animator
     *
     * @return show animator
     */
    static ValueAnimator getAlphaShowAnimation() {
        // Null until a fade-in has started, including the one started by addIconAnimation.
        return alphaShowAnimation;
    }

    /**
     * animation's controller for IntelligenceScrollBarExtension
     *
     * @return animation control
     */
    static AnimationController getAnimationController() {
        // The single controller shared by the show and hide helpers.
        return animationController;
    }

    /**
     * change icon style animation
     *
     * @param currentIcon       currentIcon is need animation
     * @param currentList       current list is icon list
     * @param scrollBarIconView scrollBarIconView's container
     */
    static void removeIconAnimation(View currentIcon, List<Integer> currentList,
                                    LinearLayout scrollBarIconView) {
        if (currentIcon == null) {
            return;
        }
        // Copied into final locals for use inside the listener.
        final View icon = currentIcon;
        final List<Integer> list = currentList;
        final LinearLayout container = scrollBarIconView;
        final int height = currentIcon.getHeight();
        // Fades out over 200 ms but leaves the view visible, since it is dropped in the rebuild
        // below.
        doAlphaHideAnimation(currentIcon, DURATION_200, false);
        // Shrinks from the current height to 0, with width and start margin following the same
        // value; a 60 px tall icon takes width, height and margin from 60 down to 0 together.
        valueAnimatorRemoveIcon = ValueAnimator.ofInt(height, 0);
        valueAnimatorRemoveIcon.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                LinearLayout.LayoutParams linearLayoutParams = null;
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                }
                // Outside a LinearLayout every frame returns here, so the rebuild below never
                // runs.
                if (linearLayoutParams == null) {
                    return;
                }
                linearLayoutParams.height = currentValue;
                linearLayoutParams.width = currentValue;
                linearLayoutParams.setMarginStart(currentValue);
                icon.setLayoutParams(linearLayoutParams);
                // At 0 the row is cleared and rebuilt from the list by NorraToIconUtil.addIcon;
                // this frame comes only when the animator reaches its end value.
                if (currentValue == 0) {
                    container.removeAllViews();
                    NorraToIconUtil.addIcon(list, container);
                }
            }
        });
        valueAnimatorRemoveIcon.setDuration(DURATION).start();
    }
}
