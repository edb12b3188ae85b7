package com.huawei.camera2.ui.container.modeswitch.api;

import android.widget.TextView;

/**
 * It is responsible for switching mode slide animation
 * and updating the UI after mode changed according to its implementation class
 */
public interface IUiRefresher {
    /**
     * @return x offset of the mode titles
     */
    int getXOffset();

    /**
     * @param currentMode current mode to initialize focus text view
     * @param focusedColor color of current TextView
     */
    void initAnimator(int currentMode, int focusedColor);

    /**
     * @param oldModeView TextView of the original  mode, it will be dismissed
     * @param newModeView TextView of the target  mode, it will be focused
     * @param callback callback to focus on target mode and recycle old focus mode
     * @param normalColor color passed to the slide animation
     * {@link com.huawei.camera2.ui.container.modeswitch.api.AnimationEndCallback}
     */
    void startSlideAnimation(TextView oldModeView, TextView newModeView, AnimationEndCallback callback, int normalColor);

    /**
     * animation for fast slide sway to distance from revised position to actual distance
     * @param slideDistance start position of animation
     * @param endPosition end position of animation
     */
    void startRollbackAnimation(float slideDistance, float endPosition);

    /**
     * cancel slide animation
     */
    void stopAnimation();

    /**
     *set xOffset of the mode titles
     *@param xOffSet xOffSet
     */
    void setXOffset(float xOffSet);
}
