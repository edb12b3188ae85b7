/*
 * Frame listener with three behaviors chosen by mode. Mode 0 copies a Float value into the view's
 * alpha, and mode 1 moves the view up by progress times 24 dp. Other modes delegate to the
 * recording bar's down-animation update, which needs the view to be a RecordingControlBar.
 */
package norrato;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera2.ui.container.footer.RecordingControlBar;
import com.huawei.camera2.utils.AppUtil;

import app.shortcut.ViewAnimUtil;

public final class RecordingBarUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final int mode;
    public final View view;

    public RecordingBarUpdater(View view, int mode)
    {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator)
    {
        int zero;
        float progress;
        switch(mode)
        {
            case 0:
                Object animatedValue = animator.getAnimatedValue();
                if ((animatedValue instanceof Float)) {
                    view.setAlpha(((Float)animatedValue).floatValue());
                }
                return;
            case 1:
                zero = ViewAnimUtil.ZERO;
                progress = ((Float)animator.getAnimatedValue()).floatValue();
                // For example, progress 0.5 gives half of dpToPixel(-24), which moves the view 12
                // dp up. Mode 1 casts without a type check, so a non-Float value throws.
                view.setTranslationY(progress * AppUtil.dpToPixel(-24));
                return;
            default:
                RecordingControlBar.onDownAnimationUpdate((RecordingControlBar) view, animator);

        }
    }
}
