/*
 * When an animation ends, sets the target's vertical translation back to zero, removing any offset
 * the animation left.
 */
package app.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ViewResetListener extends AnimatorListenerAdapter {

    final View target;

    /**
     * @param target Target view
     */
    ViewResetListener(View target) {
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        target.setTranslationY(ViewAnimUtil.ZERO);
    }
}
