/*
 * Forwards every animator frame to one of two static handlers, chosen by the type fixed at
 * construction, passing along the held image view and the animator: type 0 goes to the click
 * scaling and any other value to the soft enter frame update.
 */
package com.huawei.camera2.ui.element.userguide;

import android.animation.ValueAnimator;
import android.widget.ImageView;

import com.huawei.camera2.utils.GalleryInteractUtil;

public final class ImageViewAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int animType;
    public final ImageView targetView;

    public ImageViewAnimationListener(ImageView target, int type) {
        animType = type;
        targetView = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int type = animType;
        ImageView v = targetView;
        // Any type other than 0, including negative values, takes the default branch.
        switch (type) {
            case 0:
                BaliUserGuideViewPagerAdapter.scaleViewForClick(v, animation);
                break;
            default:
                GalleryInteractUtil.updateSoftEnterFrame(v, animation);
                break;
        }
    }
}
