/*
 * Dispatches each frame by mode. Mode 0 sets a view's height, width and start margin all to the
 * Integer animated value. Mode 1 passes an ImageView to the user-guide adapter's alpha update.
 * Other modes go to the flip animation's camera-switch-begin update.
 */
package norrato;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.camera2.ui.element.userguide.BaliUserGuideViewPagerAdapter;
import com.huawei.camera2.ui.page.blur.InOutFlipAnim;

public final class UserGuideFlipUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final int mode;
    public final Object target;

    public UserGuideFlipUpdater(Object target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator)
    {
        switch(mode)
        {
            case 0:
                View view = (View)target;
                // Unboxing assumes an ofInt animator, because a Float value throws
                // ClassCastException.
                int height = (Integer)(animator.getAnimatedValue());
                LinearLayout.LayoutParams layoutParams;
                ViewGroup.LayoutParams layoutParamsTemp = view.getLayoutParams();
                // Only LinearLayout children are resized, so other parents leave the view
                // untouched. For example, a value of 40 gives a 40 by 40 px view with a 40 px
                // start margin.
                if ((layoutParamsTemp instanceof LinearLayout.LayoutParams)) {
                    layoutParams = (LinearLayout.LayoutParams)layoutParamsTemp;
                } else {
                    layoutParams = null;
                }
                if (layoutParams != null)
                {
                    layoutParams.height = height;
                    layoutParams.width = height;
                    layoutParams.setMarginStart(height);
                    // setLayoutParams schedules the relayout for the new size.
                    view.setLayoutParams(layoutParams);
                }
                return;
            case 1:
                BaliUserGuideViewPagerAdapter.updateImageAlpha((ImageView) target, animator);
                return;
            default:
                InOutFlipAnim.onCameraSwitchBeginUpdate((InOutFlipAnim) target, animator);
                return;

        }
    }
}
