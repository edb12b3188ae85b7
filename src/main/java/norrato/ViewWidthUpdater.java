/*
 * Frame listener that sets a layout's width from the Integer animated value while reapplying a
 * height fixed at construction. hideTip uses it to shrink the tip horizontally.
 */
package norrato;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class ViewWidthUpdater
        implements ValueAnimator.AnimatorUpdateListener
{
    public final View view;
    public final int height;

    public ViewWidthUpdater(LinearLayout layout, int height)
    {
        this.view = layout;
        this.height = height;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator)
    {
        View targetView = this.view;
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        RelativeLayout.LayoutParams params;
        // Only RelativeLayout params are changed, so with any other parent the frame does nothing.
        // For example, going from width 300 to 0, halfway linear progress gives width 150 at the
        // stored height.
        if ((layoutParams instanceof RelativeLayout.LayoutParams)) {
            params = (RelativeLayout.LayoutParams)layoutParams;
        } else {
            params = null;
        }
        if (params != null)
        {
            params.width = ((Integer)animator.getAnimatedValue()).intValue();
            params.height = this.height;
            targetView.setLayoutParams(params);
            // invalidate requests a redraw, while the size change itself goes through
            // setLayoutParams.
            targetView.invalidate();
        }
    }
}
