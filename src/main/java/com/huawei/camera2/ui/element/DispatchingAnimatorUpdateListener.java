/*
 * Routes each frame of a ValueAnimator to one of several unrelated targets, picked by the kind
 * code given at construction. The untyped target is cast to the class that kind expects on every
 * frame, so a mismatched target and kind pair fails with ClassCastException only once the
 * animation runs.
 */
package com.huawei.camera2.ui.element;

import android.animation.ValueAnimator;
import android.view.View;

import app.ui.layout.MainUiPresenter;

import com.huawei.camera2.ui.element.drawable.unit.ArCountRingDrawable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.uikit.hwrecyclerview.widget.HwItemTouchHelperEx;

public final class DispatchingAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public DispatchingAnimatorUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;

    public final Object target;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0:
                ((RecordTimerTextView) target).applyScaleHeightUpdate(animation);
                break;
            case 1:
                ((ArCountRingDrawable) target).invalidateSelf();
                break;
            case 2:
                MainUiPresenter.onMoreMenuAnimationUpdate((MainUiPresenter) target, animation);
                break;
            case 3:
                HwItemTouchHelperEx.b((HwItemTouchHelperEx) target, animation);
                break;
            // Any kind other than 0 to 3 treats the target as a View and moves it vertically by
            // the animated Float times AppUtil.dpToPixel(24); an animated value of 0.5 gives half
            // that offset, and 0 puts the view back at no translation.
            default:
                ((View) target).setTranslationY(((Float) animation.getAnimatedValue()).floatValue() * AppUtil.dpToPixel(24));
        }

    }
}
