package com.huawei.camera.ui.pageAnimation;

/**
 * An animation that a page factory hands to a layer when a page is shown, hidden or replaced;
 * the layer runs it once the page's visibility has been set.
 */
public interface PageAnimationAction {
    /**
     * Starts the animation on the page's view.
     */
    void doAnimation();
}
