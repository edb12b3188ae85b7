/*
 * Routes each frame of a ValueAnimator to one of five static update handlers, chosen by an integer
 * kind fixed at construction, so one listener class serves several unrelated animations. The
 * stored target is cast to the type the chosen handler expects, so kind and target must be paired
 * correctly or the cast throws ClassCastException.
 */
package com.huawei.camera.controller;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera2.ui.container.footer.ControlBarSwitcher;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPageAdapter;
import com.huawei.camera2.ui.render.zoom.ZoomOpenStateDrawable;
import com.huawei.camera2.utils.RotateHelper;

public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimatorUpdateDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: CollaborationActivity.updateBlurAlpha((CollaborationActivity) target, animator); break;
            case 1: ControlBarSwitcher.updateCameraSwitchButtonScale((ControlBarSwitcher) target, animator); break;
            case 2: ModeEditPageAdapter.updateTranslationXFromAnimator((View) target, animator); break;
            case 3: ZoomOpenStateDrawable.updateEnterSlideAnimation((ZoomOpenStateDrawable) target, animator); break;
            // Any kind other than 0 to 3, negative values included, falls through to the rotation
            // handler.
            default: RotateHelper.onDegreeAnimationUpdate((RotateHelper) target, animator); break;
        }
    }
}
