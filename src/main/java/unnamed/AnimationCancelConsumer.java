/*
 * A Consumer whose action is fixed by the kind given at construction. Kind 1 sets a View's layout
 * direction to left-to-right, and every other kind cancels a ValueAnimator. TrackRectAnimator uses
 * kind 0 to cancel its bottom-edge animator.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import app.ui.layout.RootViewUiTypeCallback;

import java.util.function.Consumer;

public final class AnimationCancelConsumer implements Consumer {
    public final int kind;

    public AnimationCancelConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                ((ValueAnimator) value).cancel();
                return;
            case 1:
                View view = (View) value;
                int defaultValue = RootViewUiTypeCallback.DEFAULT_INDEX;
                view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                return;
            // Any kind other than 0 or 1 also lands here, so the value must be a ValueAnimator or
            // the cast throws.
            default:
                ValueAnimator animator = (ValueAnimator) value;
                animator.cancel();
                return;
        }
    }
}
