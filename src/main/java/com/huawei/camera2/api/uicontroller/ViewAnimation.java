package com.huawei.camera2.api.uicontroller;

import android.view.View;

/**
 * An animation played on a view: started with the view and a runnable to call when it ends,
 * and stopped on demand.
 */
public abstract class ViewAnimation {
    /**
     * Starts the animation on the view.
     *
     * @param view the view to animate.
     * @param onAnimationEnd run when the animation ends.
     */
    public abstract void start(View view, Runnable onAnimationEnd);

    /**
     * Stops the animation.
     */
    public abstract void stop();
}
