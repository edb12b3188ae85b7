/*
 * Forwards each ValueAnimator frame to one of two static handlers, chosen by the kind fixed at
 * construction, and passes along the stored target and the animator, so one listener class can
 * serve two different animation callbacks.
 */
package com.huawei.camera2.ui.element.drawable.unit;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.uikit.hwrecyclerview.widget.HwItemTouchHelperEx;

public final class TaggedAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int kind;
    public final Object target;

    public TaggedAnimatorUpdateListener(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int currentKind = this.kind;
        Object currentTarget = this.target;
        // Kind 0 needs a CapsuleDrawable target and every other kind needs a View, because the
        // cast happens on every frame.
        switch (currentKind) {
            case 0:
                CapsuleDrawable.handleAnimationUpdate((CapsuleDrawable) currentTarget, valueAnimator);
                return;
            default:
                HwItemTouchHelperEx.Callback.e((View) currentTarget, valueAnimator);
                return;
        }
    }
}
