/*
 * Animates the owner's cancel icon with the given parameters and, once that animation ends, hides
 * the whole indicator bar by setting it GONE, which also removes it from layout.
 */
package com.huawei.camera2.function.smartassistant;

import android.view.View;

/**
 * Task to hide indicator bar with animation
 */
final class HideIndicatorTask implements Runnable {
    final SmartAssistantFunction owner;
    final MasterAiAnimationUtils.AnimationParams animation;

    /* package */ HideIndicatorTask(SmartAssistantFunction owner, MasterAiAnimationUtils.AnimationParams animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public final void run() {
        MasterAiAnimationUtils.startAnimationWithListener(owner.cancelIcon, animation,
                new MasterAiAnimationUtils.AnimationListener() {
            @Override
            public final void animationEnd() {
                // Hiding waits for the end callback, so the cancel icon's animation stays on
                // screen until the bar goes away.
                owner.indicatorBar.setVisibility(View.GONE);
            }
        });
    }
}
