/*
 * Handles animator frames in one of two ways chosen by mode: mode 0 scales an image view by the
 * interpolated animated value, and any other mode passes the animator to
 * NotchTipArea.applyAnimatedWidth. The two Object fields change meaning with the mode.
 */
package screenshot;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.huawei.camera2.ui.element.NotchTipArea;

/**
 * Sets scale and alpha from the interpolated animated value,
 * or forwards the update to NotchTipArea.
 */
public final class MultiModeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final Object interpolator;
    public final int mode;

    public MultiModeUpdateListener(int mode, Object target, Object interpolator) {
        this.mode = mode;
        this.target = target;
        this.interpolator = interpolator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        switch (this.mode) {
            // In mode 0, target holds the Interpolator and the interpolator field holds the
            // ImageView, which matches how ScreenshotDisplayer builds this listener.
            case 0:
                Interpolator targetInterpolator = (Interpolator) target;
                View view = (ImageView) interpolator;
                Object value = animator.getAnimatedValue();
                if (value != null) {
                    float rate = targetInterpolator.getInterpolation(((Float) value).floatValue());
                    view.setScaleX(1.0f * rate);
                    view.setScaleY(1.0f * rate);
                    // Alpha is set to 1 on every frame, so the view stays fully opaque while its
                    // scale grows.
                    view.setAlpha(1.0f);
                    return;
                }
                return;
            default:
                // Here target must be a HorizontalScrollView and interpolator an int array, or
                // these casts throw ClassCastException.
                NotchTipArea.applyAnimatedWidth((HorizontalScrollView) this.target, (int[]) this.interpolator, animator);
                return;
        }
    }
}
