package com.huawei.camera2.uiservice.util;

import app.belmetra.CameraLogHelper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;

/**
 * Help widget deal with COLOR_ANTI_ATTR feature.
 */
public final class AntiColorHelper {

    /**
     * Single extra drawable state merged in while the background is anti-colored.
     */
    private static final int[] antiColorStates = { 2130969873 };
    private final View view;
    private boolean antiBackground = false;

    /**
     * Interface used to modify the state of a view.
     */
    public interface DrawableStateController {
        /**
         * Generates a new drawable state for the view.
         * @param extraSpace the extra space for additional states
         * @return an array of states
         */
        int[] onCreateDrawableState(int extraSpace);

        /**
         * Merge your own state values in baseState.
         * @param baseState The base state of the drawable
         * @param additionalState The additional state you want to merge with the base state
         * @return an array of states
         */
        int[] mergeDrawableStates(int[] baseState, int[] additionalState);
    }

    public AntiColorHelper(View view) {
        this.view = view;
    }

    /**
     * Sets the target view background anti with event.
     * @param event must not be null. The event between the anti and deanti.
     */
    public final void onAntiColorBackground(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // The flag is stored before refreshDrawableState so createDrawableState sees the new
        // value.
        antiBackground = event.isAntiBackground();
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // Fading is on while the anti-color change runs; at the end it is turned off and the
            // drawable jumps to its final state so no fade is left mid-way.
            if (!event.isEnd()) {
                setDrawableAnimation(drawable, true);
            } else {
                setDrawableAnimation(drawable, false);
                if (drawable != null) {
                    drawable.jumpToCurrentState();
                }
            }
        }
        // Rebuilds the drawable state through createDrawableState, then redraws; postInvalidate
        // allows calls off the UI thread.
        view.refreshDrawableState();
        view.postInvalidate();
    }

    /**
     * Does the same thing as {@link View#onCreateDrawableState(int)}.
     *
     * @param extraSpace The extra space
     * @param viewStatesAppender the drawable state changer
     * @return an array of states
     */
    public final int[] createDrawableState(int extraSpace, DrawableStateController viewStatesAppender) {
        // Without a controller there is no way to build states, so an empty array is returned.
        if (viewStatesAppender == null) {
            return new int[0];
        }
        int[] drawableState;
        if (antiBackground) {
            // One extra slot reserves room for the anti-color state merged below.
            extraSpace += 1;
            drawableState = viewStatesAppender.onCreateDrawableState(extraSpace);
            // The merge result is ignored, so this relies on the merge writing into drawableState
            // in place, as View.mergeDrawableStates does.
            viewStatesAppender.mergeDrawableStates(drawableState, antiColorStates);
            RulerTitleConvertor.logDebugWithBuilder(
                    new StringBuilder("onCreateDrawableState update background, isAntiBackground: "), antiBackground,
                    "AntiColorHelper");
        } else {
            drawableState = viewStatesAppender.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    private static void setDrawableAnimation(Drawable drawable, boolean start) {
        if (drawable == null) {
            return;
        }
        // A StateListDrawable is handled directly; otherwise only a LayerDrawable's direct layers
        // are checked, one level deep.
        if (setStateListAnimation(drawable, start)) {
            return;
        }
        if (drawable instanceof LayerDrawable) {
            CameraLogHelper.logDebugWithFlag("setLayerDrawableAnimation begin start:", start, "AntiColorHelper");
            try {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int numberOfLayer = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < numberOfLayer; i++) {
                    Drawable subDrawable = layerDrawable.getDrawable(i);
                    if (subDrawable != null) {
                        setStateListAnimation(subDrawable, start);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Log.error("AntiColorHelper", "setLayerDrawableAnimations exception:" + e);
            }
            CameraLogHelper.logDebugWithFlag("setLayerDrawableAnimations end start:", start, "AntiColorHelper");
        }
    }

    private static boolean setStateListAnimation(Drawable drawable, boolean start) {
        if (!(drawable instanceof StateListDrawable)) {
            return false;
        }
        CameraLogHelper.logDebugWithFlag("setStateListDrawableAnimation end start:", start, "AntiColorHelper");
        StateListDrawable states = (StateListDrawable) drawable;
        // 250 ms fade while animating, 0 to switch instantly.
        int duration = start ? 250 : 0;
        states.setEnterFadeDuration(duration);
        states.setExitFadeDuration(duration);
        CameraLogHelper.logDebugWithFlag("setStateListDrawableAnimation end start:", start, "AntiColorHelper");

        return true;
    }
}
