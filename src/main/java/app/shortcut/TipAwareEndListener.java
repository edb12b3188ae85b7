/*
 * When the animation ends, sets the target's final vertical offset and makes it fully opaque
 * again.
 */
package app.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.ui.container.TipScreenLayout;

final class TipAwareEndListener extends AnimatorListenerAdapter {

    /**
     * Target View
     *
     */
    final View target;

    /**
     * @param target Target view
     */
    TipAwareEndListener(ViewGroup target) {
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // On a folded Bali product every target except a TipScreenLayout rests half the main view
        // height down; all other cases return to no offset.
        if (ViewAnimUtil.isBaliFolded() && !(target instanceof TipScreenLayout)) {
            target.setTranslationY(ViewAnimUtil.getHalfMainViewHeight(target.getContext()));
        } else {
            target.setTranslationY(ViewAnimUtil.ZERO);
        }
        target.setAlpha(1.0F);
    }
}
