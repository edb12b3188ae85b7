/*
 * Holds the mode title layout and a ModeSwitcherAnimation and implements the refresher interface
 * with defaults: initAnimator is the only method that forwards to the animation, while the getters
 * return 0 and the other methods do nothing. The protected fields let a subclass reuse the layout
 * and the animation when it overrides these defaults.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.view.View;
import android.widget.TextView;

import com.huawei.camera2.ui.container.modeswitch.api.AnimationEndCallback;
import com.huawei.camera2.ui.container.modeswitch.api.UiRefresherInterface;

/**
 * UI refresh logic
 */
public class UiRefresher implements UiRefresherInterface {
    protected final View layoutModeTitle;
    /**
     * Created together with the refresher, so initAnimator always has a target.
     */
    protected ModeSwitcherAnimation modeSwitcherAnimation = new ModeSwitcherAnimation();

    public UiRefresher(View layoutModeTitle) {
        this.layoutModeTitle = layoutModeTitle;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public void setOffsetX(float offsetX) {
    }

    @Override
    public float getAnimationEndValue() {
        return 0;
    }

    @Override
    public void setAnimationEndValue(float endValue) {
    }

    @Override
    public void initAnimator(int normalColor, int highlightColor) {
        modeSwitcherAnimation.initAnimator(normalColor, highlightColor);
    }

    @Override
    public void startRollbackAnimation(float fromValue, float toValue) {
    }

    @Override
    public void startSlideAnimation(TextView preSelectView, TextView currentView,
                                    AnimationEndCallback callback, int centrePoint) {
    }

    @Override
    public void stopAnimation() {
    }
}
