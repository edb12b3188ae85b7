package com.huawei.camera2.function.smartassistant;

/**
 * Reset the alpha of the indicator icon and the exit button to visible
 */
final class AlphaResetListener implements MasterAiAnimationUtils.AnimationListener {
    /**
     * Pairs with the fade-out tasks; resets both views after the animation.
     */
    final SmartAssistantFunction owner;

    /* package */ AlphaResetListener(SmartAssistantFunction owner) {
        this.owner = owner;
    }

    @Override
    public final void animationEnd() {
        // Alpha 1 makes the icon and button fully visible again.
        owner.indicatorIcon.setAlpha(1);
        owner.exitButton.setAlpha(1);
    }
}
