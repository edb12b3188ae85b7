/*
 * Forwards every animator frame to one of three handlers, chosen by the type fixed at
 * construction, and casts the untyped target to the class that handler expects: 0 treats it as an
 * ImageView, 1 as a SimpleFlipAnim, and any other value as a RulerSeekBar.
 */
package com.huawei.camera2.ui.element.userguide;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import com.huawei.camera2.ui.page.blur.SimpleFlipAnim;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;

public final class MultiTargetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int animType;
    /**
     * The caller must pair the target's runtime class with the type; a mismatch throws
     * ClassCastException on the first frame.
     */
    public final Object target;

    public MultiTargetAnimationListener(Object value, int type) {
        animType = type;
        target = value;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int type = animType;
        Object v = target;
        switch (type) {
            case 0:
                BaliUserGuideViewPagerAdapter.scaleViewForDoubleClick((ImageView) v, animation);
                break;
            case 1:
                ((SimpleFlipAnim) v).onZoomUpdate(animation);
                break;
            default:
                RulerSeekBar.updateThumbOffsetReversed((RulerSeekBar) v, animation);
                break;
        }
    }
}
