/*
 * Per-frame listener for the scroll bar's show animation. It copies each Integer animated value
 * into the bar's bottom margin, then queues a refresh on the mover so it follows the bar's new
 * position.
 */
package norrato;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;

public final class ScrollBarMarginUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final OptionImageScrollBar scrollBar;
    public final ScrollBarMover mover;

    public ScrollBarMarginUpdater(OptionImageScrollBar scrollBar, ScrollBarMover mover)
    {
        this.scrollBar = scrollBar;
        this.mover = mover;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator)
    {
        // scrollBar is not null-checked here. showScrollBar rejects a null bar before creating
        // this listener.
        View view = scrollBar;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        RelativeLayout.LayoutParams params;
        // Only RelativeLayout params are updated. With any other parent the whole frame is
        // skipped, including the mover refresh.
        if ((layoutParams instanceof RelativeLayout.LayoutParams)) {
            params = (RelativeLayout.LayoutParams)layoutParams;
        } else {
            params = null;
        }
        if (params != null)
        {
            // The animated value must be an Integer, because a Float would throw
            // ClassCastException here.
            params.bottomMargin = ((Integer)animator.getAnimatedValue()).intValue();
            view.setLayoutParams(params);
            view.requestLayout();
            mover.postRefresh();
        }
    }
}
