package com.huawei.camera.opengl;

/**
 * Listen start and end of animation 
 *
 */
public class AnimationListener {

    /**
     * Notifies the start of the animation
     */
    public void onAnimationStart() {
    }

    /**
     * Notifies the end of the animation.
     */
    public void onAnimationEnd() {
    }
}
