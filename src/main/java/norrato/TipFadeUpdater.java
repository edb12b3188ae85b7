/*
 * Frame listener for a view group. Mode 0 sets the background drawable's alpha from an Integer
 * value, and other modes set the vertical translation from a Float progress.
 */
package norrato;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.ui.container.TipScreenLayout;
import com.huawei.camera2.utils.AppUtil;

import app.shortcut.ViewAnimUtil;

public final class TipFadeUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final int mode;
    public final View view;

    public TipFadeUpdater(ViewGroup group, int mode)
    {
        this.mode = mode;
        this.view = group;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator)
    {
        switch(mode)
        {
            case 0:
                Object animatedValue = animator.getAnimatedValue();
                if ((animatedValue instanceof Integer)) {
                    // getBackground is not checked, so mode 0 requires the view to have a
                    // background.
                    view.getBackground().setAlpha(((Integer)animatedValue).intValue());
                }
                return;
            default:
                float progress = ((Float) animator.getAnimatedValue()).floatValue();
                // TipScreenLayout instances stay at 0. For other views, progress 1 gives 12 dp
                // plus half the main view height minus 12 dp, which is exactly half that height,
                // and progress 0 sits 12 dp above that point.
                view.setTranslationY(view instanceof TipScreenLayout ? 0.0F
                        : progress * AppUtil.dpToPixel(12) + ViewAnimUtil.getHalfMainViewHeight(view.getContext()) - AppUtil.dpToPixel(12));
                return;
        }
    }
}
