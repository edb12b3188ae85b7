package com.huawei.camera2.function.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Size;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;

public class EffectAnimation {
    private static final long DEFAULT_ANIMATION_DURATION = 200;
    private static final int EFFECT_TEXT_ANIM_DURATION = 400;
    private static final int EFFECT_TEXT_ANIM_START = 200;
    public static final float INTERVAL = ((float) AppUtil.getDimensionPixelSize(R.dimen.effect_view_item_interval));
    /**
     * Three items with two gaps fill the bar width: width = (bar - 2 * interval) / 3.
     */
    public static final float EFFECT_ITEM_WIDTH = ((((float) AppUtil.getDimensionPixelSize(R.dimen.base_layout_bar_width)) - (INTERVAL * 2.0f)) / 3.0f);
    /**
     * Items use a 3:4 aspect ratio, e.g. width 90 gives height 120.
     */
    public static final float EFFECT_ITEM_HEIGHT = ((EFFECT_ITEM_WIDTH / 3.0f) * 4.0f);

    /**
     * Items per page of the effect grid: three columns of three rows.
     */
    private static final int GRID_COLUMNS = 3;
    private static final int ITEMS_PER_PAGE = 9;

    /**
     * Long side over short side of the camera preview; the expanded item takes the bar width and
     * this ratio of it as height. 4:3 until a preview size is known.
     */
    private static float previewRatio = 4.0f / 3.0f;

    private EffectAnimation() {
    }

    /**
     * Takes the preview size the item animations expand to or shrink from.
     *
     * @param previewSize camera preview size
     */
    public static void setAnimationParameters(Size previewSize) {
        if (previewSize == null || previewSize.getWidth() <= 0 || previewSize.getHeight() <= 0) {
            return;
        }
        previewRatio = ((float) Math.max(previewSize.getWidth(), previewSize.getHeight()))
                / Math.min(previewSize.getWidth(), previewSize.getHeight());
    }

    /**
     * Scale that maps the item at the given grid index onto the whole preview, about a pivot
     * chosen so that the item's edges land on the preview's edges.
     */
    private static ScaleAnimation createPreviewScale(int index, boolean isExpand) {
        float scaleX = (EFFECT_ITEM_WIDTH * GRID_COLUMNS + INTERVAL * (GRID_COLUMNS - 1)) / EFFECT_ITEM_WIDTH;
        float scaleY = (EFFECT_ITEM_WIDTH * GRID_COLUMNS + INTERVAL * (GRID_COLUMNS - 1)) * previewRatio
                / EFFECT_ITEM_HEIGHT;
        int cell = index % ITEMS_PER_PAGE;
        float left = (cell % GRID_COLUMNS) * (EFFECT_ITEM_WIDTH + INTERVAL);
        float top = (cell / GRID_COLUMNS) * (EFFECT_ITEM_HEIGHT + INTERVAL);
        float pivotX = scaleX > 1.0f ? left / (scaleX - 1.0f) : 0.0f;
        float pivotY = scaleY > 1.0f ? top / (scaleY - 1.0f) : 0.0f;
        ScaleAnimation scale = isExpand
                ? new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY,
                        Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY)
                : new ScaleAnimation(scaleX, 1.0f, scaleY, 1.0f,
                        Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
        scale.setDuration(DEFAULT_ANIMATION_DURATION);
        scale.setInterpolator(Utils.getInterpolator(R.anim.effect_interpolator_type_b));
        return scale;
    }

    private static boolean isSelectedItem(int index, int currentIndex) {
        return index == (currentIndex >= 0 ? currentIndex % ITEMS_PER_PAGE : 0);
    }

    /**
     * Leaving the effect grid: the selected item grows from its cell to the whole preview while
     * the other items fade out.
     *
     * @param view the item view
     * @param index index of the item on its page
     * @param currentIndex index of the selected effect
     * @param fadeOutListener told when the selected item starts and ends growing
     * @param translateListener told when the selected item starts and ends moving onto the preview
     * @param alphaListener told about the fade of each other item, may be null
     */
    public static void effectItemsFadeOut(View view, int index, int currentIndex,
            Animation.AnimationListener fadeOutListener, Animation.AnimationListener translateListener,
            Animation.AnimationListener alphaListener) {
        if (isSelectedItem(index, currentIndex)) {
            ScaleAnimation expand = createPreviewScale(index, true);
            expand.setFillAfter(true);
            expand.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    notifyStart(fadeOutListener, animation);
                    notifyStart(translateListener, animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    notifyEnd(translateListener, animation);
                    notifyEnd(fadeOutListener, animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(expand);
        } else {
            AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
            fade.setDuration(DEFAULT_ANIMATION_DURATION);
            fade.setFillAfter(true);
            fade.setAnimationListener(alphaListener);
            view.startAnimation(fade);
        }
    }

    /**
     * Entering the effect grid: the selected item shrinks from the whole preview into its cell
     * while the other items fade in.
     *
     * @param view the item view
     * @param index index of the item on its page
     * @param currentIndex index of the selected effect
     * @param fadeInListener told when the selected item starts and ends shrinking
     */
    public static void effectItemsFadeIn(View view, int index, int currentIndex,
            Animation.AnimationListener fadeInListener) {
        Animation animation;
        if (isSelectedItem(index, currentIndex)) {
            animation = createPreviewScale(index, false);
            animation.setAnimationListener(fadeInListener);
        } else {
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(DEFAULT_ANIMATION_DURATION);
        }
        view.startAnimation(animation);
    }

    private static void notifyStart(Animation.AnimationListener listener, Animation animation) {
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
    }

    private static void notifyEnd(Animation.AnimationListener listener, Animation animation) {
        if (listener != null) {
            listener.onAnimationEnd(animation);
        }
    }

    /**
     * Fades the view in (200 ms delay, 400 ms) or out (no delay, 200 ms); only the start event is
     * forwarded to the listener, which may be null.
     */
    public static void effectTextAnimation(View view, boolean show, AnimatorListenerAdapter listener) {
        long startDelay;
        long duration;
        float startAlpha = 1.0f;
        float endAlpha = 0.0f;
        if (show) {
            startAlpha = 0.0f;
            endAlpha = 1.0f;
            startDelay = 200;
            duration = 400;
        } else {
            startDelay = 0;
            duration = 200;
        }
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(new float[]{startAlpha, endAlpha});
        alphaAnim.setDuration(duration);
        alphaAnim.setStartDelay(startDelay);
        alphaAnim.setInterpolator(Utils.getInterpolator(R.anim.effect_interpolator_type_b));
        alphaAnim.addUpdateListener(animation -> {
            view.setAlpha((Float) animation.getAnimatedValue());
            // Invalidated on every frame so each alpha step is redrawn.
            view.invalidate();
        });
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }
        });
        alphaAnim.start();
    }
}
