/*
 * Animator listener that acts only when an animation starts: it sets the held CameraContainer's
 * animation flag to false through setDoAnim(false), and ignores end, cancel and repeat events.
 */
package app.ui.container;

import android.animation.Animator;

/**
 Listener for animation start event.
 */
final class AnimationStartListener implements Animator.AnimatorListener
{
    /** Effect Bar */
    final CameraContainer effectBar;

    /**
     Constructor
     @param effectBar Effect Bar
     */
    AnimationStartListener(CameraContainer effectBar)
    {
        this.effectBar = effectBar;
    }
    /**
     {@inheritDoc}
     */
    @Override
    public final void onAnimationStart(Animator animator)
    {
        // This is the only callback here that touches the container; AnimationEndListener sets the
        // same flag back to true when the animation ends.
        effectBar.setDoAnim(false);
    }

    /**
     {@inheritDoc}
     */
    @Override
    public final void onAnimationEnd(Animator animator)
    {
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
