/*
 * Animation listener whose end callback only calls the adapter's default and adds no behavior of
 * its own.
 */
package norrato;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimatorEndListener
        extends AnimatorListenerAdapter
{
    @Override
    public final void onAnimationEnd(Animator animator)
    {
        super.onAnimationEnd(animator);
    }
}
