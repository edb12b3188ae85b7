/*
 * Starts the same scale-alpha animation on the owner's indicator icon and exit button, one right
 * after the other, whenever this Runnable is run.
 */
package com.huawei.camera2.function.smartassistant;

/**
 * Runs the scale-alpha animation on the indicator icon and the exit button.
 */
public final class FadeOutBothTask implements Runnable {
    public final SmartAssistantFunction owner;
    public final MasterAiAnimationUtils.AnimationParams animation;

    public FadeOutBothTask(SmartAssistantFunction owner, MasterAiAnimationUtils.AnimationParams animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public final void run() {
        // One params object drives both views, so the two animate with identical settings.
        MasterAiAnimationUtils.startScaleAlphaAnimation(owner.indicatorIcon, animation);
        MasterAiAnimationUtils.startScaleAlphaAnimation(owner.exitButton, animation);
    }
}
