/*
 * When the animation ends, fixes the target's resting offset below the center of the main view.
 */
package app.shortcut;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.utils.AppUtil;

final class TabBottomEndListener extends AnimatorListenerAdapter {

    /**
     * Target view
     *
     */
    final View target;

    TabBottomEndListener(ViewGroup target) {
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        int halfMainViewHeight = ViewAnimUtil.getHalfMainViewHeight(target.getContext());
        int scaledOffsetY = AppUtil.dpToPixel(12);
        // For example, a 2000 px main view and 12 dp equal to 36 px give 1000 - 36 = 964 px.
        int targetTranslationY = halfMainViewHeight - scaledOffsetY;
        target.setTranslationY(targetTranslationY);
    }
}
