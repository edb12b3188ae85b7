package com.huawei.camera2.ui.element.drawable.unit;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.uikit.hwrecyclerview.widget.HwItemTouchHelperEx;

/**
 * Single listener class that dispatches by kind: 0 goes to CapsuleDrawable, every other value to
 * HwItemTouchHelperEx.Callback.e with a View target.
 */
public final class TaggedAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int kind;
    public final Object target;

    public TaggedAnimatorUpdateListener(Object target, int i)
    {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                CapsuleDrawable.handleAnimationUpdate((CapsuleDrawable) obj, valueAnimator);
                return;
            // Any kind other than 0 lands here, so the target must then be a View or the cast
            // throws.
            default:
                HwItemTouchHelperEx.Callback.e((View) obj, valueAnimator);
                return;
        }
    }
}
