/*
 * Slides the mode-title layout sideways by rewriting its left margin, and exposes that margin as
 * the offset of the UiRefresher contract. On car products the stored margin is relative to a
 * centred switcher, so getMarginStart adds and setMarginStart subtracts half the gap between
 * screen width and switcher width, keeping the two inverse. startSlideAnimation computes a margin
 * that centres the destination mode's text and hands an ObjectAnimator on that margin to
 * modeSwitcherAnimation. The same helper runs the rollback animation and holds the animation end
 * value.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.container.modeswitch.api.AnimationEndCallback;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.shortcut.AltProductUtil;

/**
 * mode view marginStart offset refresher
 *
 */

public class MarginStartRefresher extends UiRefresher {
    /**
     * ObjectAnimator turns this property name into a reflective call to setMarginStart(int), so
     * renaming that method breaks the slide and rollback animations.
     */
    private static final String MARGIN_START = "marginStart";
    private static final String TAG = "MarginStartRefresher";
    /**
     * Chooses the parent-centred formula in startSlideAnimation; it stays false until setLandscape
     * is called.
     */
    private boolean isLandscape = false;

    public MarginStartRefresher(View view) {
        super(view);
    }

    @Override
    public float getAnimationEndValue() {
        return modeSwitcherAnimation.getAnimationEndValue();
    }

    public int getMarginStart() {
        if (ProductTypeUtil.isCarProduct()) {
            // Car example: screen 1920 and switcher width 1200 give (1920-1200)*0.5 = 360, so a
            // title leftMargin of 40 reports 400.
            int modeViewMarginStart = (int) ((AppUtil.getScreenWidth() -
                    AppUtil.getDimensionPixelSize(R.dimen.mode_switch_view_width)) * 0.5f);
            return modeViewMarginStart + LandscapeModeSwitcherHelper.getModeTitlePosition(layoutModeTitle);
        }
        return LandscapeModeSwitcherHelper.getModeTitlePosition(layoutModeTitle);
    }

    @Override
    public int getOffsetX() {
        return getMarginStart();
    }

    @Override
    public void setAnimationEndValue(float endValue) {
        modeSwitcherAnimation.setAnimationEndValue(endValue);
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public void setMarginStart(int marginStart) {
        if (ProductTypeUtil.isCarProduct()) {
            int modeViewMarginStart = (int) ((AppUtil.getScreenWidth() -
                    AppUtil.getDimensionPixelSize(R.dimen.mode_switch_view_width)) * 0.5f);
            // Reverses the car shift from getMarginStart, so writing back a value read from
            // getMarginStart leaves the real leftMargin unchanged.
            marginStart = marginStart - modeViewMarginStart;
        }
        Log.debug(TAG, "setMarginStart {}", marginStart);
        // The cast requires the title to sit in a parent whose layout params support margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutModeTitle.getLayoutParams();
        layoutParams.leftMargin = marginStart;
        layoutModeTitle.setLayoutParams(layoutParams);
    }

    @Override
    public void setOffsetX(float offset) {
        setMarginStart((int) offset);
    }

    @Override
    public void startRollbackAnimation(float startValue, float animationEndValue) {
        modeSwitcherAnimation.startRollAnimation(startValue, animationEndValue, this, MARGIN_START);
    }

    @Override
    public void startSlideAnimation(@NonNull TextView modeFrom, @NonNull TextView modeTo,
                                    @NonNull AnimationEndCallback modeChangeAction, int animationEndValue) {
        int marginStartFrom = getMarginStart();
        int marginStartTo;
        float toTextWidth = UiUtil.measureTextWidthForLandScapMode(modeTo);
        // The instanceof check guards the cast to View below; without a View parent the
        // screen-width formula is used instead.
        if (isLandscape && (layoutModeTitle.getParent() instanceof View)) {
            if (LocalizeUtil.isChineseSimplifiedAndTraditional()) {
                float modeToPositionX = modeTo.getLeft();
                View modeTitleParent = ((View) layoutModeTitle.getParent());
                // Centres modeTo in the parent. Example: parent width 1000, modeTo left 600, width
                // 100 gives 500-600-50 = -150.
                marginStartTo = (int) ((modeTitleParent.getWidth() * 0.5f - modeToPositionX) -
                        modeTo.getWidth() * 0.5f);
            } else {
                float toPaddingLeft = LandscapeModeSwitcherHelper.getModeViewPositionForLandScape(modeTo);
                // Other locales centre the measured text width at its measured x position, and
                // Math.floor rounds negative results down rather than toward zero.
                marginStartTo = (int) Math.floor(((View) layoutModeTitle.getParent()).getWidth() * 0.5f - toPaddingLeft -
                        toTextWidth * 0.5f);
            }
            Log.debug(TAG, "start animation, marginStartFrom: {}, marginStartTo: {}", marginStartFrom, marginStartTo);
        } else {
            // Get the text coordinates of the target text
            int modeViewToPaddingLeft = (int) LandscapeModeSwitcherHelper.getModeViewPosition(modeTo);
            // Obtain the text length of the target text
            int modeViewToWidth = (int) LandscapeModeSwitcherHelper.getModeViewLength(modeTo);
            int screenWidth = AppUtil.getScreenWidth();
            // A folded Alta device centres against a fixed switcher width instead of the screen
            // width.
            if (AltProductUtil.isAltaFolded()) {
                screenWidth = AppUtil.getDimensionPixelSize(R.dimen.mode_switch_view_width_alta);
            }
            // The target part of the text is opposite to the center of the horizontal screen
            marginStartTo = (int) (screenWidth * 0.5f) - (modeViewToPaddingLeft + ((int) (modeViewToWidth * 0.5f)));
            Log.debug(TAG, "start animation, marginStartFrom: {}, marginStartTo: {}, " +
                            "modeViewToPaddingLeft: {}, modeViewToWidth:{}", marginStartFrom, marginStartTo,
                    modeViewToPaddingLeft, modeViewToWidth);
        }
        // Starts from the current margin and animates through setMarginStart. Example: screen
        // 1080, text x 300, width 120 gives 540-(300+60) = 180.
        ObjectAnimator slideAnimator = ObjectAnimator.ofInt(this, MARGIN_START, marginStartFrom, marginStartTo);
        modeSwitcherAnimation.startSlideAnimation(slideAnimator, modeFrom, modeTo, modeChangeAction, animationEndValue);
    }

    @Override
    public void stopAnimation() {
        modeSwitcherAnimation.stopAnimations();
    }
}
