/*
 * Per-frame listener whose behavior is picked by an integer mode. Mode 0 copies a Float animated
 * value into the view's alpha, and any other mode passes the frame to LinearItemDragHelper's
 * small-view update.
 */
package norrato;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera2.ui.container.modeswitch.view.modecustom.LinearItemDragHelper;

public final class ItemDragAlphaUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final int mode;
    public final View view;

    public ItemDragAlphaUpdater(View view, int mode)
    {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator)
    {
        switch (this.mode)
        {
            case 0:
                // Non-Float values, such as those from an ofInt animator, are skipped rather than
                // cast, so the view keeps its last alpha.
                Object animatedValue = animator.getAnimatedValue();
                if ((animatedValue instanceof Float)) {
                    this.view.setAlpha(((Float)animatedValue).floatValue());
                }
                return;
            default:
                LinearItemDragHelper.onSmallViewAnimUpdate(view, animator);
                return;
        }
    }
}
