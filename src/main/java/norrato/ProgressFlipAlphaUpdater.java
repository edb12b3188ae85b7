/*
 * Shared update listener that dispatches each frame by mode to one of five targets. Mode 0 sets a
 * View's alpha from a Float value. Modes 1 to 3 call the update helpers of a progress view, a
 * user-guide pager adapter and a flip animation. Any other mode goes to a zoom state cross-fade.
 */
package norrato;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera2.ui.element.CircularProgressView;
import com.huawei.camera2.ui.element.userguide.BaliUserGuideViewPagerAdapter;
import com.huawei.camera2.ui.page.blur.InOutFlipAnim;
import com.huawei.camera2.ui.render.zoom.ZoomStateManager;

public final class ProgressFlipAlphaUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final int mode;
    public final Object target;

    /**
     * target is stored untyped and cast on every frame, so a mode that does not match its target
     * throws ClassCastException at the first frame, not at construction.
     */
    public ProgressFlipAlphaUpdater(Object target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator)
    {
        Object animatedValue = null;
        switch (mode) {
            case 0:
                View view = (View) target;
                animatedValue = animator.getAnimatedValue();
                // Non-Float values are skipped, leaving the alpha unchanged.
                if (!(animatedValue instanceof Float)) break;
                view.setAlpha((Float)animatedValue);
                break;
            case 1:
                CircularProgressView.onProgressAnimationUpdate((CircularProgressView) target, animator);
                break;
            case 2:
                BaliUserGuideViewPagerAdapter.updateSlideImageAlpha((ImageView) target, animator);
                break;
            case 3:
                InOutFlipAnim.onCameraSwitchEndUpdate((InOutFlipAnim) target, animator);
                break;
            default:
                ZoomStateManager.runCrossFadeUpdate((ZoomStateManager) target, animator);
                break;

        }
    }
}
