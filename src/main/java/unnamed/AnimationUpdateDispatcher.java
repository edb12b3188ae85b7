/*
 * An animator update listener that routes every frame to one static handler chosen by kind,
 * passing the stored target along. Kind 0 rebuilds the tracking rectangle from TrackRectAnimator's
 * four edge animators, kind 1 goes to ZoomStateManager.runFadeOutUpdate, and any other kind goes
 * to RulerSeekBar.updateThumbOffset.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.huawei.camera2.ui.render.zoom.ZoomStateManager;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;

public final class AnimationUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int kind = this.kind;
        Object target = this.target;
        // The target is cast on each update, so it must be the type the kind expects or the first
        // frame throws.
        switch (kind) {
            case 0:
                TrackRectAnimator.applyAnimatedRect((TrackRectAnimator) target);
                return;
            case 1:
                ZoomStateManager.runFadeOutUpdate((ZoomStateManager) target, animator);
                return;
            default:
                RulerSeekBar.updateThumbOffset((RulerSeekBar) target, animator);
                return;
        }
    }
}
