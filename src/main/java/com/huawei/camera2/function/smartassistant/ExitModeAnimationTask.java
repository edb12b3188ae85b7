package com.huawei.camera2.function.smartassistant;

import com.huawei.camera2.utils.Log;

/**
 * Plays the exit mode animation on the indicator text with given options
 */
final class ExitModeAnimationTask implements Runnable{
    /**
     * Same view as the fade-out task, with a log entry before it starts.
     */
    final SmartAssistantFunction owner;
    final MasterAiAnimationUtils.AnimationParams animation;

    /* package */ ExitModeAnimationTask(SmartAssistantFunction owner, MasterAiAnimationUtils.AnimationParams animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public final void run() {
        Log.info("n", "exitModeAnimation modeIndicator");
        // The field is read when run executes, not when the task is created.
        MasterAiAnimationUtils.startScaleAlphaAnimation(owner.indicatorText, animation);
    }
}
