/*
 * Animator listener that acts only when an animation ends: it sets the held CameraContainer's
 * animation flag back to true through setDoAnim(true), and ignores start, cancel and repeat
 * events.
 */
package app.ui.container;

import android.animation.Animator;

/**
 Listener for animation end event.
 */
final class AnimationEndListener implements Animator.AnimatorListener
{
    /** Effect Bar */
    final CameraContainer effectBar;

    /**
     Constructor
     @param effectBar Effect Bar
     */
    AnimationEndListener(CameraContainer effectBar)
    {
        this.effectBar = effectBar;
    }
    /**
     {@inheritDoc}
     */
    @Override
    public final void onAnimationStart(Animator animator)
    {
    }

    /**
     {@inheritDoc}
     */
    @Override
    public final void onAnimationEnd(Animator animator)
    {
        // This is the only callback here that touches the container, and it is the counterpart of
        // AnimationStartListener, which sets the same flag to false.
        effectBar.setDoAnim(true);
    }

    /**
     {@inheritDoc}
     */
    @Override
    public final void onAnimationCancel(Animator animator)
    {
    }

    /**
     {@inheritDoc}
     */
    @Override
    public final void onAnimationRepeat(Animator animator)
    {
    }
}
