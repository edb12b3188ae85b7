/*
 * Listener that sets a view to GONE when its animation ends, but only when the hideOnEnd flag is
 * set, and the constructor initializes that flag to false.
 */
package norrato;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideOnEndListener
        extends AnimatorListenerAdapter {
    final boolean hideOnEnd;
    final View view;

    HideOnEndListener(View view) {
        this.hideOnEnd = false;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (this.hideOnEnd) {
            this.view.setVisibility(View.GONE);
        }
    }
}
