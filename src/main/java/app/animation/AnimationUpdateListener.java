/*
 * Routes a ValueAnimator frame update to one of four targets, chosen by kind. Kind 0 updates a
 * FaceRectDrawer's alpha, kind 1 forwards to FrontCameraCaptureAnimation, kind 2 redraws a
 * CapsuleDrawable, and any other kind updates a TextView through ZoomAnim.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.huawei.camera2.ui.animation.capture.strategy.FrontCameraCaptureAnimation;
import com.huawei.camera2.ui.element.drawable.unit.CapsuleDrawable;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Fixed at construction. The caller must pair it with a target of the matching type.
     */
    public final int kind;
    public final Object target;

    public AnimationUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Each case casts target to the type that case expects, so a kind and target that do not
        // match fail with ClassCastException on the first frame, not at construction.
        switch (kind) {
            case 0:
                FaceRectDrawer.updateAlpha((FaceRectDrawer) target, animation);
                break;
            case 1:
                FrontCameraCaptureAnimation.dispatchAlphaUpdate((FrontCameraCaptureAnimation) target, animation);
                break;
            case 2:
                ((CapsuleDrawable) target).invalidateSelf();
                break;
            default:
                ZoomAnim.updateBigTextWeight((TextView) target, animation);
                break;
        }
    }
}
