/*
 * Frame listener that shrinks a view by applying the Integer animated value to its height, width
 * and start margin. On frames where the value is 0, it clears the given layout and re-adds icons
 * for the item list through NorraToIconUtil.
 */
package norrato;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public final class ViewCollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final View view;
    public final LinearLayout layout;
    public final List items;

    public ViewCollapseUpdateListener(View view, LinearLayout layout, List items)
    {
        this.view = view;
        this.layout = layout;
        this.items = items;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator)
    {
        int size = (Integer) animator.getAnimatedValue();
        View targetView = this.view;
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        LinearLayout.LayoutParams params;
        // With params that are not LinearLayout params, both the resize and the rebuild are
        // skipped.
        if ((layoutParams instanceof LinearLayout.LayoutParams)) {
            params = (LinearLayout.LayoutParams)layoutParams;
        } else {
            params = null;
        }
        if (params != null)
        {
            params.height = size;
            params.width = size;
            params.setMarginStart(size);
            targetView.setLayoutParams(params);
            // Every frame whose value is 0 triggers the rebuild. Because int evaluation truncates,
            // this can happen before the last frame: starting from height 10, a fraction of 0.95
            // gives 10 minus 9.5, which truncates to 0.
            if (size == 0)
            {
                LinearLayout targetLayout = this.layout;
                targetLayout.removeAllViews();
                NorraToIconUtil.addIcons(this.items, targetLayout);
            }
        }
    }
}
