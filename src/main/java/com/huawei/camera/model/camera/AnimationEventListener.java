package com.huawei.camera.model.camera;

/**
 * Listener for the start and end of an animation event.
 */
public interface AnimationEventListener {

    /**
     * Called when an animation starts.
     */
    public abstract void onAnimationEventStart();

    /**
     * Called when an animation ends.
     */
    public abstract void onAnimationEventEnd();

}
