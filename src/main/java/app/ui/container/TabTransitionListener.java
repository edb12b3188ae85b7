/*
 * Swaps fade animators into the tab layout's transition as each change starts: appearing views
 * fade from alpha 0 to 1, disappearing views that are still visible fade from 1 to 0, and already
 * hidden views get no disappearing animator. The durations are read from the transition itself, so
 * the 200 ms and 100 ms set by the container carry over. Other transition types leave the
 * animators as they are.
 */
package app.ui.container;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;

final class TabTransitionListener implements LayoutTransition.TransitionListener {
    /**
     * The transition this listener was registered on; startTransition changes its animators rather
     * than the one passed in.
     */
    final LayoutTransition transition;

    TabTransitionListener(LayoutTransition transition) {
        this.transition = transition;
    }

    @Override
    public void endTransition(LayoutTransition transition, ViewGroup layout, View view, int transitionType) {
    }

    @Override
    public void startTransition(LayoutTransition transition, ViewGroup layout, @NonNull View view, int transitionType) {
        LayoutTransition layoutTransition = this.transition;
        if (transitionType == LayoutTransition.APPEARING) {
            // Created without a target, because LayoutTransition sets the target on the animator
            // for each child it animates.
            ObjectAnimator anim = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);
            anim.setDuration(layoutTransition.getDuration(LayoutTransition.APPEARING));
            layoutTransition.setAnimator(LayoutTransition.APPEARING, anim);
            return;
        }
        if (transitionType == LayoutTransition.DISAPPEARING) {
            // Only fade out views that are still visible.
            if (view.getVisibility() == View.VISIBLE) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
                anim.setDuration(layoutTransition.getDuration(LayoutTransition.DISAPPEARING));
                layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, anim);
                return;
            }
            // With no animator, a view that is already invisible is removed without any
            // disappearing animation.
            layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
            return;
        }
        Log.pass();
    }
}
