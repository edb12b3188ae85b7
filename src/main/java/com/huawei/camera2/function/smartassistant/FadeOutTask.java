/*
 * Starts the scale-alpha animation on the owner's indicator text when run, using the parameters
 * captured at construction, so the work can be handed off and run later.
 */
package com.huawei.camera2.function.smartassistant;

/**
 * Runs the scale-alpha animation on the indicator text.
 */
public final class FadeOutTask implements Runnable {
    public final SmartAssistantFunction owner;
    public final MasterAiAnimationUtils.AnimationParams animation;

    public FadeOutTask(SmartAssistantFunction owner, MasterAiAnimationUtils.AnimationParams animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public final void run() {
        MasterAiAnimationUtils.startScaleAlphaAnimation(owner.indicatorText, animation);
    }
}
