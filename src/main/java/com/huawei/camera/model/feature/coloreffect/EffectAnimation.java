package com.huawei.camera.model.feature.coloreffect;

import android.animation.AnimatorListenerAdapter;
import android.hardware.Camera;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.huawei.camera.util.AppUtil;

/**
 * Sizes and animations of the colour-effect grid as the camera1 pages use them: the items' width,
 * height and gap and the fade of the item texts come from the camera2 effect menu's
 * {@link com.huawei.camera2.function.effect.EffectAnimation}; added here is the fade of the grid
 * items in and out, in which the selected item grows out of or back into the full preview while
 * the others fade after it, one step per place away.
 */
public final class EffectAnimation {
    /**
     * Each item animates for 300 ms. On fade-in, every other item starts 40 ms later per place
     * away from the selected one.
     */
    private static final long ITEM_ANIMATION_DURATION = 300L;
    private static final long ITEM_STAGGER_DELAY = 40L;

    /**
     * Gap between two grid items, in pixels.
     */
    public static float mInterval = com.huawei.camera2.function.effect.EffectAnimation.INTERVAL;

    /**
     * Width of a grid item: three items and two gaps fill the bar.
     */
    public static float mEffectItemWidth = com.huawei.camera2.function.effect.EffectAnimation.EFFECT_ITEM_WIDTH;

    /**
     * Height of a grid item, at the 3:4 ratio of the preview.
     */
    public static float mEffectItemHeight = com.huawei.camera2.function.effect.EffectAnimation.EFFECT_ITEM_HEIGHT;

    /**
     * How much larger than an item the full preview is; the selected item grows from or shrinks
     * into this.
     */
    private static float sPreviewScale = 1.0f;

    private EffectAnimation() {
    }

    /**
     * Takes the preview size that the grid replaces: the selected item's animation starts or ends
     * at the size of the preview on screen, which fills the screen's width at the preview's ratio.
     *
     * @param previewSize the current preview size (landscape, width over height), may be null
     */
    public static void setAnimationParameters(Camera.Size previewSize) {
        // A zero height would divide by zero below. With no preview or unset item sizes, the scale
        // stays 1 and the selected item only fades.
        if (previewSize == null || previewSize.height <= 0 || mEffectItemWidth <= 0 || mEffectItemHeight <= 0) {
            sPreviewScale = 1.0f;
            return;
        }
        float screenWidth = AppUtil.getScreenWidth();
        // The size is landscape, so the preview on screen is screenWidth * width / height tall.
        // For example, 1080 * 1440 / 1080 = 1440 for a 1440x1080 preview.
        float previewHeight = screenWidth * previewSize.width / previewSize.height;
        // The larger ratio makes the scaled item cover the preview both ways, and it never falls
        // below 1. For example, a 360x480 item on that preview gives max(1080/360, 1440/480) = 3.
        sPreviewScale = Math.max(1.0f, Math.max(screenWidth / mEffectItemWidth, previewHeight / mEffectItemHeight));
    }

    /**
     * Fades a view in (after 200 ms, over 400 ms) or out (at once, over 200 ms); the listener, if
     * any, is told when the fade starts.
     *
     * @param view the view
     * @param show true to fade in
     * @param listener told of the animation's start, may be null
     */
    public static void effectTextAnimation(View view, boolean show, AnimatorListenerAdapter listener) {
        com.huawei.camera2.function.effect.EffectAnimation.effectTextAnimation(view, show, listener);
    }

    /**
     * Fades a grid item in: the selected item grows down from the preview's size, the others fade
     * in one step later per place away from it. Only the selected item's animation tells the
     * listener.
     *
     * @param child the grid item
     * @param index its place in the grid
     * @param currentIndex place of the selected item
     * @param listener told of the selected item's animation
     */
    public static void effectItemsFadeIn(View child, int index, int currentIndex,
            Animation.AnimationListener listener) {
        boolean isCurrent = index == currentIndex;
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        if (isCurrent) {
            // The item scales about its own centre, starting at the preview's size and ending at
            // its own.
            set.addAnimation(new ScaleAnimation(sPreviewScale, 1.0f, sPreviewScale, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            // Only the selected item carries the listener, so it is told once per fade-in rather
            // than once per item.
            set.setAnimationListener(listener);
        }
        set.setDuration(ITEM_ANIMATION_DURATION);
        // The selected item starts at once. An item at place 5 with the selected one at 2 starts 3
        // * 40 = 120 ms later and ends at 420 ms.
        set.setStartOffset(Math.abs(index - currentIndex) * ITEM_STAGGER_DELAY);
        child.startAnimation(set);
    }

    /**
     * Fades a grid item out: the selected item grows back to the preview's size, the others fade
     * out together with it. The selected item's animation tells both listeners: the first of the
     * fade-out, the second that the whole menu has faded.
     *
     * @param child the grid item
     * @param index its place in the grid
     * @param currentIndex place of the selected item
     * @param listener told of the selected item's fade-out
     * @param alphaListener told when the menu has faded out
     */
    public static void effectItemsFadeOut(View child, int index, int currentIndex,
            final Animation.AnimationListener listener, final Animation.AnimationListener alphaListener) {
        boolean isCurrent = index == currentIndex;
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        if (isCurrent) {
            set.addAnimation(new ScaleAnimation(1.0f, sPreviewScale, 1.0f, sPreviewScale,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            // One listener forwards to both given listeners; either of them may be null.
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    notifyStart(listener, animation);
                    notifyStart(alphaListener, animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                    if (alphaListener != null) {
                        alphaListener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Fill-after keeps the items faded out, and the selected one at preview size, once the
        // animation ends instead of snapping back.
        set.setFillAfter(true);
        // There is no start offset here, so all items fade out together.
        set.setDuration(ITEM_ANIMATION_DURATION);
        child.startAnimation(set);
    }

    private static void notifyStart(Animation.AnimationListener listener, Animation animation) {
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
    }
}
